/*
 * Pulls approval documents drafted within the last limitDays from the database, asks the remote
 * approval system for each one's current revision, and copies changed documents back into local
 * tables. The batch synchronizeKnox() groups request IDs by server locale into KR, GB and US
 * status queries. For each returned status it starts a worker thread, or syncs on the calling
 * thread once maxThreads IDs are in flight. synchronizeApproval compares revisions, fetches the
 * detail, rebuilds steps, writes body and path changes, runs status hooks and saves the document
 * in its own transaction. Failures go to processEventApproval, which flags the document and
 * records an event; the static processingApprovalIds set is shared by all threads and instances.
 */
package com.samsung.approval.knox.impl;

import com.samsung.approval.ApprovalEventService;
import com.samsung.approval.ApprovalService;
import com.samsung.approval.ApprovalSupport;
import com.samsung.approval.dao.ApprovalDao;
import com.samsung.approval.entity.Approval;
import com.samsung.approval.entity.ApprovalEvent;
import com.samsung.approval.entity.ApprovalLob;
import com.samsung.approval.entity.ApprovalStep;
import com.samsung.approval.enums.ApprovalDocStatus;
import com.samsung.approval.enums.ApprovalStepType;
import com.samsung.approval.interceptor.ApprovalInterceptorExecutor;
import com.samsung.approval.knox.KnoxApprovalSyncService;
import com.samsung.common.IdGenService;
import com.samsung.common.util.TimeZoneUtil;
import com.samsung.core.exception.KnoxApprovalException;
import com.samsung.knox.approval.KnoxApprovalService;
import com.samsung.knox.approval.dto.KnoxApproval;
import com.samsung.knox.approval.dto.KnoxApprovalStatus;
import com.samsung.knox.approval.dto.KnoxApprovalStep;
import com.samsung.knox.user.KnoxUserService;
import com.samsung.knox.user.entity.Employee;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.HttpStatusCodeException;

/**
 * 전자 결재 문서를 동기화하는 서비스
 */


@Service
public class KnoxApprovalSyncServiceImpl implements KnoxApprovalSyncService {

    private static final Logger log = LogManager.getLogger(KnoxApprovalSyncServiceImpl.class);

    final ApprovalService approvalService;

    private final KnoxApprovalService knoxApprovalService;

    private final ApprovalEventService approvalEventService;

    private final KnoxUserService knoxUserService;

    private final ApprovalDao approvalDao;

    private final IdGenService idGenService;

    private final ApprovalInterceptorExecutor approvalInterceptorExecutor;

    // 문서 동기화를 트랜잭션 프록시를 거쳐 호출하기 위한 자기 참조
    @Lazy
    @Autowired
    private KnoxApprovalSyncService self;

    /**
     * Sent as the query's limit parameter, so one batch run considers at most this many candidate
     * documents; the default is 1000.
     */
    @Value("${approval.knox.sync.limit.count:1000}")
    private int limitCnt;

    /**
     * Width of the polling window in days; with the default 30, a run on the 31st sends the 1st as
     * the draftDatetime bound.
     */
    @Value("${approval.knox.sync.limit.days:30}")
    private int limitDays;

    /**
     * When processingApprovalIds holds this many IDs, further documents are synced on the batch
     * thread itself instead of a new thread; the default is 10.
     */
    @Value("${approval.knox.sync.thread:10}")
    private int maxThreads;

    // 동시성 제어 및 처리 중인 결재 문서 관리를 위한 전역 변수
    private static final Set<String> processingApprovalIds = new HashSet<>();
    /**
     * Keys of the map built by updateApprovalStep and read by bodyModify and pathModify.
     */
    private static final String BODY_MODIFY_ACT = "bodyModifyAct";
    private static final String PATH_MODIFY_ACT = "pathModifyAct";

    /**
     * The self reference is not a constructor argument; it is field-injected lazily, so it is set
     * only after construction.
     */
    public KnoxApprovalSyncServiceImpl(ApprovalService approvalService, KnoxApprovalService knoxApprovalService,
                                       ApprovalEventService approvalEventService,
                                       KnoxUserService knoxUserService, ApprovalDao approvalDao,
                                       IdGenService idGenService, ApprovalInterceptorExecutor approvalInterceptorExecutor) {
        this.approvalService = approvalService;
        this.knoxApprovalService = knoxApprovalService;
        this.approvalEventService = approvalEventService;
        this.knoxUserService = knoxUserService;
        this.approvalDao = approvalDao;
        this.idGenService = idGenService;
        this.approvalInterceptorExecutor = approvalInterceptorExecutor;
    }

    /**
     * 폴링 기능을 위한 배치
     * DB에서 조회 대상 후보 결재 문서를 가져온다.
     * 그 후 Knox에 결재 문서의 리비전을 조회한다.
     */
    @Override
    @Transactional
    public void synchronizeKnox() {
        // The cutoff comes from DateTime.now() in the JVM's default zone, and only its date part
        // is sent.
        DateTime limitDatetime = DateTime.now().minusDays(limitDays);
        Map<String, Object> param = new HashMap<>();
        // Candidates are requested with approvalFault false, so a document flagged by
        // processEventApproval is not polled again until a successful sync clears the flag.
        param.put("approvalFault", false);
        param.put("internalApproval", false);
        param.put("draftDatetime", limitDatetime.toString("yyyy-MM-dd"));
        param.put("limit", limitCnt);

        List<Approval> approvalList = approvalService.getApprovalRequestIdList(param);
        List<KnoxApprovalStatus> knoxApprovalStatusKRList = new ArrayList<KnoxApprovalStatus>();
        List<KnoxApprovalStatus> knoxApprovalStatusGBList = new ArrayList<KnoxApprovalStatus>();
        List<KnoxApprovalStatus> knoxApprovalStatusUSList = new ArrayList<KnoxApprovalStatus>();

        // Any locale other than GB or US, including null, falls into the KR group.
        for (Approval approval : approvalList) {
            if ("GB".equals(approval.getServerLocale())) {
                knoxApprovalStatusGBList.add(new KnoxApprovalStatus(approval.getApprovalRequestId()));
            } else if ("US".equals(approval.getServerLocale())) {
                knoxApprovalStatusUSList.add(new KnoxApprovalStatus(approval.getApprovalRequestId()));
            } else {
                knoxApprovalStatusKRList.add(new KnoxApprovalStatus(approval.getApprovalRequestId()));
            }
        }
        List<KnoxApprovalStatus> knoxApprovalStatusList = new ArrayList<KnoxApprovalStatus>();

        // locale 별 결재 문서 상태를 조회하고, List로 합치는 작업
        if (knoxApprovalStatusKRList.size() > 0) {
            // Each non-empty group is one status call for its locale, and empty groups make no
            // call; the merged list carries an apInfId and docChgNum per document.
            knoxApprovalStatusList.addAll(knoxApprovalService.getStatus(knoxApprovalStatusKRList, "KR"));
        }
        if (knoxApprovalStatusGBList.size() > 0) {
            knoxApprovalStatusList.addAll(knoxApprovalService.getStatus(knoxApprovalStatusGBList, "GB"));
        }
        if (knoxApprovalStatusUSList.size() > 0) {
            knoxApprovalStatusList.addAll(knoxApprovalService.getStatus(knoxApprovalStatusUSList, "US"));
        }
        for (KnoxApprovalStatus knoxApprovalStatus : knoxApprovalStatusList) {
            String apInfId = knoxApprovalStatus.getApInfId();
            String docChgNum = knoxApprovalStatus.getDocChgNum();

            // 동일한 결재 문서 ID에 대한 동시 처리 방지
            synchronized (processingApprovalIds) {
                // An ID already owned by a running worker is skipped for this run, not queued.
                if (processingApprovalIds.contains(apInfId)) {

                    continue;
                }

                // 최대치 만큼 스레드가 실행 중이면, 스레드 생성 X
                if (processingApprovalIds.size() >= maxThreads) {
                    // 현재 스레드에서 직접 동기화
                    log.debug("문서 ID {}를 동기화 시작합니다. 현재 최대 {}개의 Thread가 실행 중 입니다.", apInfId, processingApprovalIds.size());
                    // The inline path never adds its ID to the set, so the size stays at
                    // maxThreads and later items keep running inline until a worker removes its
                    // ID. The lock is held throughout, so finishing workers wait in their finally
                    // block.
                    Approval approval = approvalService.getApproval(apInfId);
                    try {
                        // Each document commits or rolls back in its own transaction, so one
                        // failure leaves documents already synced in this run saved.
                        boolean success = self.synchronizeApproval(approval, docChgNum);
                        if (success) {
                            log.debug("결재 문서 동기화에 성공하였습니다. id={}", apInfId);
                        }
                    } catch (Exception e) {
                        // The document's own transaction has already rolled back at this point, so
                        // the fault flag and event are written apart from the failed sync.
                        this.processEventApproval(approval, e);
                        log.error(e.getMessage());
                    }
                } else {
                    // The ID is reserved before the thread starts, so later iterations and later
                    // polls see it as in flight.
                    processingApprovalIds.add(apInfId);

                    // One plain thread per document; the batch method returns without waiting for
                    // these threads.
                    new Thread(() -> {
                        log.debug("문서 ID {}를 동기화 시작합니다. 현재 {}개의 Thread가 실행 중 입니다.", apInfId, processingApprovalIds.size());

                        // The document is reloaded by ID on the worker thread, not taken from the
                        // candidate list.
                        Approval approval = approvalService.getApproval(apInfId);
                        try {
                            boolean success = self.synchronizeApproval(approval, docChgNum);
                            if (success) {
                                log.info("결재 문서 동기화에 성공하였습니다. id={}", apInfId);
                            }
                        } catch (Exception e) {
                            this.processEventApproval(approval, e);
                            log.error(e.getMessage());
                        } finally {
                            // 처리 완료된 결재 문서 ID 제거
                            synchronized (processingApprovalIds) {
                                // Removal sits in finally, so the ID is released on success, on an
                                // unchanged revision and on failure alike.
                                processingApprovalIds.remove(apInfId);
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * 동기화 중 실패한 결재 문서를 이벤트로 기록하고 오류 상태로 표시한다.
     */
    @Override
    public void processEventApproval(Approval approval, Exception e) {

        // The whole body is wrapped so that a failure while recording the fault is only logged and
        // never reaches the sync loop.
        try {
            ApprovalEvent approvalEvent = new ApprovalEvent();
            approvalEvent.setEventId(idGenService.getNextStringId());
            approvalEvent.setApprovalRequestId(approval.getApprovalRequestId());

            // For an HTTP error from a remote call, the response body and status are stored; a 500
            // reply gives eventCode 500 with its body text. Any other exception stores its message
            // with eventCode 0.
            String eventMessage = "";
            int eventCode = 0;

            if (e instanceof HttpStatusCodeException) {
                eventMessage = ((HttpStatusCodeException) e).getResponseBodyAsString();
                eventCode = ((HttpStatusCodeException) e).getStatusCode().value();
            } else {
                eventMessage = e.getMessage();
            }

            approvalEvent.setEventMessage(eventMessage);
            approvalEvent.setEventCode(eventCode);
            approvalEvent.setFirstRegDatetime(new Date());
            log.error("동기화 중 에러가 발생하였습니다. {}", approvalEvent.toString());
            // The flag is set on the object before updateApprovalFault writes it, and the event
            // row is inserted after that.
            approval.setApprovalFault(true);

            approvalDao.updateApprovalFault(approval);
            approvalEventService.insertApprovalEvent(approvalEvent);
        } catch (Exception ex) {
            log.error(ex.getMessage());
        }
    }

    /**
     * 결재 문서를 동기화하는 메서드
     * 1. 리비전 정보 비교
     * 2. 변경이 있을 경우, knox 연동 및 수신 로직 수행
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public boolean synchronizeApproval(Approval approval, String docChgNum) {

        String apInfId = approval.getApprovalRequestId();

        // Equal revisions mean nothing changed, so no detail call is made and false is returned. A
        // stored revision of 5 with docChgNum 5 stops here, while 6 proceeds; docChgNum must not
        // be null.
        if (docChgNum.equals(approval.getRevision())) {
            log.debug("{} 문서는 변경 사항이 없습니다.", apInfId);
            return false;
        }

        // The new revision is only set in memory here and written by updateApproval at the end, so
        // a failure in between rolls back and the next poll retries the same revision.
        approval.setRevision(docChgNum);
        KnoxApproval knoxApproval = knoxApprovalService.getDetail(apInfId, approval.getServerLocale());
        updateApproval(approval, knoxApproval);

        List<ApprovalStep> approvalStepList = new ArrayList<>();
        // approvalStepList is filled by updateApprovalStep as an output argument, and the returned
        // map carries the body and path change flags.
        Map<String, Boolean> updateInfo = updateApprovalStep(apInfId, knoxApproval, approvalStepList);
        // 기존에 데이터베이스에 저장된 결재선을 조회한다.
        List<ApprovalStep> originApprovalStepList = approvalService.getApprovalStepByApprovalRequestId(apInfId);
        // 본문 수정 로직
        bodyModify(apInfId, approval, updateInfo);
        // 결재선 수정 로직
        pathModify(apInfId, approvalStepList, updateInfo, originApprovalStepList);

        // 결재 문서 상태 값에 따른 후처리
        afterProcessing(approval, approvalStepList);
        // The fault flag is cleared only after every step above succeeded. That is how a flagged
        // document, for example one synced through synchronizeKnox(String), returns to normal.
        approval.setApprovalFault(false);

        approvalDao.updateApproval(approval);

        return true;
    }

    /**
     * When any step reported a content change, the current body is fetched and stored as a new LOB
     * row with a fresh ID, and the approval is pointed at it. Earlier LOB rows are left as they
     * are here.
     */
    private void bodyModify(String apInfId, Approval approval, Map<String, Boolean> updateInfo) {
        if (updateInfo.get(BODY_MODIFY_ACT)) {
            // 본문 정보 변경
            String body = knoxApprovalService.getContent(apInfId, approval.getServerLocale()).getContents();
            ApprovalLob approvalLob = new ApprovalLob();
            approvalLob.setApprovalRequestId(apInfId);
            approvalLob.setMhtDetail(body);
            approvalLob.setCreatedDate(new Date());
            approvalLob.setLobId(idGenService.getNextStringId());
            approvalDao.insertApprovalLob(approvalLob);
            approval.setLobId(approvalLob.getLobId());
        }
    }

    /**
     * When the path flag is set, every stored step is marked deleted and the newly built list is
     * inserted in full. Otherwise each built step is passed to the DAO's update instead.
     */
    private void pathModify(String approvalRequestId, List<ApprovalStep> approvalStepList, Map<String, Boolean> updateInfo, List<ApprovalStep> originApprovalStepList) {

        if (updateInfo.get(PATH_MODIFY_ACT)) {
            for (ApprovalStep approvalStep : originApprovalStepList) {
                // The request ID is set on each stored step again before its delete call.
                approvalStep.setApprovalRequestId(approvalRequestId);
                approvalStep.setDeleted(true);
                approvalStep.setDeletedDate(new Date());
                approvalDao.deleteApprovalStep(approvalStep);
            }
            for (ApprovalStep approvalStep : approvalStepList) {
                approvalDao.insertApprovalStep(approvalStep);
            }
        } else {
            for (ApprovalStep approvalStep: approvalStepList	) {
                approvalDao.updateApprovalStep(approvalStep);
            }
        }
    }

    /**
     * Each of the five listed statuses stamps finishDate with the current time and runs the
     * matching interceptor hook with the rebuilt steps. Any other status leaves the approval as it
     * is.
     */
    private void afterProcessing(Approval approval, List<ApprovalStep> approvalStepList) {
        ApprovalDocStatus currentDocStatus = approval.getDocApprovalStatusCode();

        if (currentDocStatus == ApprovalDocStatus.CANCELLED) {
            approval.setFinishDate(new Date());
            // The list keeps the order returned by the remote system, and an empty list throws
            // here. This runs after pathModify, so the requester's row is updated again after
            // being written.
            afterCancel(approvalStepList.get(0)); // 맨 첫번째가 "나", 상신자
            approvalInterceptorExecutor.applyAfterCancel(approval, approvalStepList);
        } else if (currentDocStatus == ApprovalDocStatus.COMPLETED) {
            approval.setFinishDate(new Date());
            approvalInterceptorExecutor.applyAfterComplete(approval, approvalStepList);
        } else if (currentDocStatus == ApprovalDocStatus.REJECTED) {
            approval.setFinishDate(new Date());
            approvalInterceptorExecutor.applyAfterReject(approval, approvalStepList);
        } else if (currentDocStatus == ApprovalDocStatus.EX_POST_COMPLETED) {
            approval.setFinishDate(new Date());
            approvalInterceptorExecutor.applyAfterExPostComplete(approval, approvalStepList);
        } else if (currentDocStatus == ApprovalDocStatus.ARBITRARY) {
            approval.setFinishDate(new Date());
            approvalInterceptorExecutor.applyAfterArbitrary(approval, approvalStepList);
        }
    }

    /**
     * afterProcessing branches on the mapped status set here, so this must run before it.
     */
    private void updateApproval(Approval approval, KnoxApproval knoxApproval) {
        approval.setDocApprovalStatusCode(ApprovalSupport.getDocStatus(knoxApproval.getStatus()));
        approval.setStatus(knoxApproval.getStatus());
    }

    /**
     * Builds one ApprovalStep per remote step in order, appending to approvalStepList, and ORs
     * each step's modification flags into the two returned values. A delegated step also forces
     * the path flag.
     */
    private Map<String, Boolean> updateApprovalStep(String apInfId, KnoxApproval knoxApproval, List<ApprovalStep> approvalStepList) {
        boolean bodyModified = false;
        boolean pathModified = false;
        // Remote timestamps are parsed in the document's zone when one is given, else in the JVM
        // default zone.
        TimeZone timeZone = knoxApproval.getTimeZone() == null
            ? TimeZone.getDefault()
            : TimeZone.getTimeZone(knoxApproval.getTimeZone());

        // 1. 결재 정보를 받아오는 단계
        List<KnoxApprovalStep> knoxApprovalStepList = knoxApproval.getAplns();

        // An empty step list yields no steps and both flags false.
        for (KnoxApprovalStep knoxApprovalStep : knoxApprovalStepList) {
            ApprovalStep approvalStep = new ApprovalStep();
            // 결재 단계 역할에 대한 정보
            approvalStep.setApprovalStepType(ApprovalSupport.convertStepType(knoxApprovalStep.getRole()));
            // 기안일자
            // 아직 기안이 안 된 경우, payload로 넘어오는 문자열을 다루기 위해 수행하는 로직
            if (StringUtils.isNotEmpty(knoxApprovalStep.getDocArvDt())) { // 결재 문서가 도착한 상태
                // A step whose arrival time is empty keeps approvalStepFromDatetime unset instead
                // of failing the parse.
                approvalStep.setApprovalStepFromDatetime(TimeZoneUtil.stringToDate(knoxApprovalStep.getDocArvDt(), "yyyyMMddHHmmss", timeZone));
            }
            approvalStep.setApprovalPersonCompanyCode(knoxApprovalStep.getCompanyCode());
            approvalStep.setApprovalPersonCompanyName(knoxApprovalStep.getCompanyName());
            approvalStep.setApprovalPersonDeptCode(knoxApprovalStep.getDepartmentCode());
            approvalStep.setApprovalPersonDeptName(knoxApprovalStep.getDepartmentName());
            approvalStep.setApprovalPersonPositionCode(knoxApprovalStep.getJobPositionCode());
            approvalStep.setApprovalPersonPositionName(knoxApprovalStep.getJobPosition());
            approvalStep.setApprovalPersonId(knoxApprovalStep.getEpId());
            approvalStep.setApprovalRequestId(apInfId);
            approvalStep.setApprovalPersonName(knoxApprovalStep.getName());
            // The sequence arrives as a string; a null or non-numeric value throws and fails this
            // document's sync.
            approvalStep.setApprovalStepSequence(Integer.parseInt(knoxApprovalStep.getSeq()));
            approvalStep.setDescription(knoxApprovalStep.getOpinion());
            approvalStep.setApprovalStatus(knoxApprovalStep.getAplnStatsCode());
            // 즉시 반려의 케이스
            if ("2".equals(knoxApprovalStep.getAplnStatsCode())) {
                // This overrides the type set from the role above, so the check must stay after
                // convertStepType.
                approvalStep.setApprovalStepType(ApprovalStepType.REJECT);
            }
            // 결재코드
            if (StringUtils.isNotEmpty(knoxApprovalStep.getActPrssDt())) { // 결재 종료 시간이 있는 스탭의 경우
                // A finished step with role "9" gets approval status "7" in place of the remote
                // status code.
                approvalStep.setFinishDate(TimeZoneUtil.stringToDate(knoxApprovalStep.getActPrssDt(), "yyyyMMddHHmmss", timeZone));
                if (knoxApprovalStep.getRole().equals("9")) {
                    approvalStep.setApprovalStatus("7");
                }
            }
            // 전자결재에서 그대로 받아오면 되는 값
            approvalStep.setArbitrary("Y".equals(knoxApprovalStep.getArbPmtYn()));
            // Each permission flag is true only for an exact "Y"; null, empty or lowercase values
            // give false.
            approvalStep.setBodyModify("Y".equals(knoxApprovalStep.getContentsMdfyPmtYn()));
            approvalStep.setRouteModify("Y".equals(knoxApprovalStep.getAplnMdfyPmtYn()));
            // 2. 대결 처리 설정
            approvalStep.setDelegated("Y".equals(knoxApprovalStep.getPrxAprYn()));
            // 경로 변경 여부
            if ("Y".equals(knoxApprovalStep.getAplnMdfyActYn())) {
                // One step with the flag is enough to turn on the full delete-and-insert in
                // pathModify.
                pathModified = true;
            }
            // 본문 수정 여부
            if ("Y".equals(knoxApprovalStep.getContentsMdfyActYn())) {
                bodyModified = true;
            }
            // 3. 결재 대결이 있으면, originPerson에 대한 정보 insert
            if ("Y".equals(knoxApprovalStep.getPrxAprYn())) {
                // Delegation alone sets the path flag, so a document with any delegated step
                // always has its steps deleted and reinserted.
                pathModified = true;
                // Only the first employee returned for the delegator ID is used; an empty or null
                // result throws, which rolls back this document and leads the caller to record a
                // fault.
                Employee[] employees = knoxUserService.getKnoxEmployeesByEpId(knoxApprovalStep.getDlgAprEpid());
                if (!ObjectUtils.isEmpty(employees)) {
                    approvalStep.setOriginPersonId(employees[0].getEpId());
                    approvalStep.setOriginPersonName(employees[0].getFullName());
                    approvalStep.setOriginPersonCompanyName(employees[0].getCompanyName());
                    approvalStep.setOriginPersonCompanyCode(employees[0].getCompanyCode());
                    approvalStep.setOriginPersonDeptName(employees[0].getDepartmentName());
                    approvalStep.setOriginPersonDeptCode(employees[0].getDepartmentCode());
                    approvalStep.setOriginPersonPositionName(employees[0].getJobName());
                    approvalStep.setOriginPersonPositionCode(employees[0].getJobCode());
                } else {
                    throw new KnoxApprovalException(knoxApprovalStep.getDlgAprEpid() + " 원래 결재자를 찾을 수 없습니다.");
                }
            }

            // Steps are appended only after all their fields are set, so a throw leaves the list
            // holding just the earlier steps.
            approvalStepList.add(approvalStep);
        }

        // Both keys are always present, so bodyModify and pathModify unbox them without a null
        // check.
        Map<String, Boolean> updateInfo = new HashMap<>();
        updateInfo.put(PATH_MODIFY_ACT, pathModified);
        updateInfo.put(BODY_MODIFY_ACT, bodyModified);
        return updateInfo;
    }

    /**
     * 개별 결재 문서에 대해서만 이루어지는 동기화 로직
     */
    @Override
    @Transactional
    public boolean synchronizeKnox(String apInfId) {

        // Unlike the batch, this path ignores the fault flag, the day window, the thread limit and
        // processingApprovalIds, and runs on the caller's thread.
        Approval approval = approvalService.getApproval(apInfId);

        List<KnoxApprovalStatus> knoxApprovalStatusList = new ArrayList<>();

        knoxApprovalStatusList.add(new KnoxApprovalStatus(apInfId));

        // Only the first status returned is used; an empty reply throws here, outside the try, so
        // it reaches the caller without a fault being recorded.
        KnoxApprovalStatus knoxApprovalStatus = knoxApprovalService.getStatus(knoxApprovalStatusList, approval.getServerLocale()).get(0);

        String docChgNum = knoxApprovalStatus.getDocChgNum();

        log.debug("문서 ID {}를 동기화 시작합니다.", apInfId);
        boolean success = false;
        try {
            success = self.synchronizeApproval(approval, docChgNum);
            if (success) {
                log.debug("결재 문서 동기화에 성공하였습니다. id={}", apInfId);
            }
        } catch (Exception e) {
            this.processEventApproval(approval, e);
            log.error(e.getMessage());
        }
        // False means either an unchanged revision or a failure that was already recorded by
        // processEventApproval.
        return success;
    }

    /**
     * Called from afterProcessing for cancelled documents; it writes through approvalService, not
     * the DAO, after pathModify has already stored the steps.
     */
    public void afterCancel(ApprovalStep requester) {
        // 기안자의 결재 상태를 "상신 취소" 처리
        log.debug("상신자의 결재 상태를 상신 취소로 변경한다.");

        requester.setApprovalStatus("9");
        requester.setApprovalStepType(ApprovalStepType.CANCEL);

        approvalService.updateApprovalStep(requester);
    }
}
