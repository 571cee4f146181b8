/*
 * Builds a KnoxApproval request from an Approval, its steps and the ApprovalDocument annotation
 * settings, then submits it with attachments through KnoxApprovalService. afterPropertiesSet fills
 * the step-type-to-role map that setKnoxStep reads, so submissions rely on Spring having
 * initialized the bean first. knoxSubmit checks the body and title and writes default draft time
 * and language back onto the approval. It then converts each step, resolves attachment resources
 * through FileManagerService and calls submit.
 */
package com.samsung.approval.knox;

import com.samsung.approval.annotation.ApprovalDocument;
import com.samsung.approval.entity.Approval;
import com.samsung.approval.entity.ApprovalStep;
import com.samsung.approval.enums.ApprovalStepType;
import com.samsung.common.impl.ResourceAdaptor;
import com.samsung.core.exception.KnoxApprovalException;
import com.samsung.knox.approval.KnoxApprovalService;
import com.samsung.knox.approval.dto.KnoxApproval;
import com.samsung.knox.approval.dto.KnoxApprovalStep;
import com.samsung.resource.FileManagerService;
import com.samsung.resource.entity.AttachFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;

@Component
public class KnoxApprovalManager implements InitializingBean {

    private static final Logger log = LogManager.getLogger(KnoxApprovalManager.class);
    /**
     * Sent as the submit time zone label; sbmDt below is formatted in this zone.
     */
    private static final String TIME_ZONE = "GMT+9";

    final KnoxApprovalService knoxApprovalService;
    final FileManagerService fileManagerService;
    /**
     * Maps step types to Knox role codes. CANCEL, REJECT and ARBITRARY have no entry, so steps of
     * those types get a null role.
     */
    private final Map<ApprovalStepType, String> stepTypeMap = new HashMap<>();

    public KnoxApprovalManager(KnoxApprovalService knoxApprovalService, FileManagerService fileManagerService) {
        this.knoxApprovalService = knoxApprovalService;
        this.fileManagerService = fileManagerService;
    }

    /**
     * Runs once after injection. Until it runs, the map is empty and every converted step would
     * get a null role.
     */
    @Override
    public void afterPropertiesSet(){
        stepTypeMap.put(ApprovalStepType.DRAFTING, "0");
        stepTypeMap.put(ApprovalStepType.APPROVAL, "1");
        stepTypeMap.put(ApprovalStepType.AGREEMENT, "2");
        stepTypeMap.put(ApprovalStepType.EX_POST_APPROVAL, "3");
        stepTypeMap.put(ApprovalStepType.PARALLEL_AGREEMENT, "4");
        stepTypeMap.put(ApprovalStepType.PARALLEL_APPROVAL, "7");
        stepTypeMap.put(ApprovalStepType.NOTIFICATION, "9");
    }

    /**
     * approvalDocument and attributes are dereferenced without checks, so both must be non-null.
     * The approval is modified in place, because missing draftDatetime and sbmLang are filled in
     * on it.
     */
    public void knoxSubmit(Approval approval, List<ApprovalStep> stepList, ApprovalDocument approvalDocument, Map<String, Object> attributes){
        if(approval.getBody() == null) {
            throw new KnoxApprovalException("Body is required but was null.");
        }
        if(approval.getDocTitle() == null) {
            throw new KnoxApprovalException("Title is required but was null.");
        }
        // isEmpty is true for null here, so a missing draft time becomes the current moment and is
        // stored on the approval.
        if(ObjectUtils.isEmpty(approval.getDraftDatetime())){
            approval.setDraftDatetime(new Date());
        }
        Date createDate = approval.getDraftDatetime();
        // A fresh formatter per call avoids sharing a SimpleDateFormat across threads. In GMT+9,
        // an instant of 15:30 UTC renders as 00:30 on the next day.
        SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("yyyyMMddHHmmss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(TIME_ZONE));
        KnoxApproval knoxApproval = new KnoxApproval();

        knoxApproval.setApInfId(approval.getApprovalRequestId());
        knoxApproval.setContents(approval.getBody());
        // bodyType is sent with name() and docSecuType with toString(). For these enums both give
        // the constant name, for example HTML or CONFIDENTIAL.
        knoxApproval.setContentsType(approvalDocument.bodyType().name());
        knoxApproval.setDocSecuType(approvalDocument.docSecuType().toString());
        knoxApproval.setSbmDt(simpleDateFormat.format(createDate));
        knoxApproval.setSubject(approval.getDocTitle());
        knoxApproval.setTimeZone(TIME_ZONE);
        // Notification option, urgency and storage code are the same fixed values for every
        // submission.
        knoxApproval.setNotifyOption("0");
        knoxApproval.setUrgYn("N");
        knoxApproval.setDocMngSaveCode("0"); // 보관 문서 저장 옵션 0:저장함
        // StringUtils.isEmpty covers both null and the empty string, so either one becomes "ko"
        // and is written back onto the approval.
        if(StringUtils.isEmpty(approval.getSbmLang())) {
            approval.setSbmLang("ko");
        }
        knoxApproval.setSbmLang(approval.getSbmLang());

        List<KnoxApprovalStep> knoxApprovalSteps = setKnoxStep(approval, approvalDocument, stepList);
        List<Resource> attach = new ArrayList<>();
        // Unchecked cast. A missing "attachments" key yields null, which isNotEmpty skips, while a
        // value that is not a List throws ClassCastException here.
        List<AttachFile> attachmentList = (List<AttachFile>) attributes.get("attachments");
        if(ObjectUtils.isNotEmpty(attachmentList)) {
            for(AttachFile attachFile : attachmentList) {
                // Looks the resource up by getFileExtensionName and pairs it with getFileName in a
                // ResourceAdaptor.
                Resource resource = fileManagerService.getResource(attachFile.getFileExtensionName());
                attach.add(new ResourceAdaptor(resource, attachFile.getFileName()));
            }
        }

        knoxApproval.setAplns(knoxApprovalSteps);
        knoxApprovalService.submit(knoxApproval, attach,  approval.getServerLocale());
    }

    /**
     * Converts the steps one-to-one in list order, taking the sequence from each step's
     * approvalStepSequence rather than its index. Only the first step carries the approval's
     * comment as its opinion. Each permission flag is "Y" only when both the document allows it
     * and the step enables it. Example: with isBodyModify false on the document, a step with
     * bodyModify true still gets "N".
     */
    private List<KnoxApprovalStep> setKnoxStep(Approval approval, ApprovalDocument approvalDocument, List<ApprovalStep> stepList){
        List<KnoxApprovalStep> knoxApprovalSteps = new ArrayList<>();
        boolean isRouteModify = approvalDocument.isRouteModify();
        boolean isBodyModify = approvalDocument.isBodyModify();
        boolean isArbitrary = approvalDocument.isArbitrary();

        for(int i=0; i<stepList.size(); i++) {
            ApprovalStep approvalStep = stepList.get(i);
            KnoxApprovalStep submitStep = new KnoxApprovalStep();
            submitStep.setEpId(approvalStep.getApprovalPersonId());
            if(i==0) {
                submitStep.setOpinion(approval.getComment());
            }
            submitStep.setRole(stepTypeMap.get(approvalStep.getApprovalStepType()));
            submitStep.setSeq(Integer.toString(approvalStep.getApprovalStepSequence()));
            // Every step is submitted with status code "0".
            submitStep.setAplnStatsCode("0");
            if(isBodyModify) {
                submitStep.setContentsMdfyPmtYn(approvalStep.isBodyModify() ? "Y" : "N");
            }else{
                submitStep.setContentsMdfyPmtYn("N");
            }

            if(isRouteModify) {
                submitStep.setAplnMdfyPmtYn(approvalStep.isRouteModify() ? "Y" : "N");
            }else{
                submitStep.setAplnMdfyPmtYn("N");
            }

            if(isArbitrary) {
                submitStep.setArbPmtYn(approvalStep.isArbitrary() ? "Y" : "N");
            }else{
                submitStep.setArbPmtYn("N");
            }

            knoxApprovalSteps.add(submitStep);
        }
        return knoxApprovalSteps;
    }
}
