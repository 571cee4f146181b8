/*
 * Sends each approval lifecycle event to the registered ApprovalInterceptor list, filtered by
 * document type. Each apply method walks the list in order and reads @ApprovalDocumentType from
 * each interceptor's class. It calls the matching hook when the annotation's names are empty or
 * contain the approval's doc type. Before they dispatch, the cancel, complete, ex-post complete,
 * arbitrary and reject methods store the given step list on the approval, because those hooks
 * receive only the approval. The list is fixed at construction; the no-argument constructor leaves
 * it empty, so no hook is ever called.
 */
package com.samsung.approval.interceptor;

import com.samsung.approval.annotation.ApprovalDocumentType;
import com.samsung.approval.entity.Approval;
import com.samsung.approval.entity.ApprovalStep;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;

public class ApprovalInterceptorExecutor {

    /**
     * Interceptors in call order. The list-taking constructor keeps the caller's list object
     * itself, so later changes to that list change which interceptors run.
     */
    private List<ApprovalInterceptor> interceptorList = new ArrayList<>();

    public ApprovalInterceptorExecutor() {
    }

    public ApprovalInterceptorExecutor(List<ApprovalInterceptor> interceptorList) {
        this.interceptorList = interceptorList;
    }

    /**
     * Calls onStep on each interceptor whose annotation has no names or lists this doc type.
     * Example: names {"A","B"} with docType "B" matches, while names {"A"} with docType "B" is
     * skipped.
     */
    public void applyOnStep(Approval approval, ApprovalStep step) {
        String docType = approval.getDocType();

        for(ApprovalInterceptor interceptor : interceptorList) {
            // getAnnotation returns null when the interceptor's class lacks @ApprovalDocumentType.
            // Every registered interceptor class must therefore carry it, or the names() call
            // below throws NullPointerException.
            final ApprovalDocumentType annotation = interceptor.getClass().getAnnotation(ApprovalDocumentType.class);
            String[] docNames = annotation.names();
            // ObjectUtils.isEmpty is true for a null or zero-length array, so an interceptor with
            // no names applies to every document type.
            if(ObjectUtils.isEmpty(docNames)){
                interceptor.onStep(approval, step);
            } else if( Arrays.stream(docNames).anyMatch(docType::equals)) {
                interceptor.onStep(approval, step);
            }
        }
    }

    /**
     * Uses the same filtering as applyOnStep. Each matching interceptor receives the same step
     * list and attribute map instances, so one hook's changes are visible to later hooks and to
     * the caller.
     */
    public void applyBeforeSubmit(Approval approval, List<ApprovalStep> stepList, Map<String, Object> attribute) {
        String docType = approval.getDocType();

        for(ApprovalInterceptor interceptor : interceptorList) {
            final ApprovalDocumentType annotation = interceptor.getClass().getAnnotation(ApprovalDocumentType.class);
            String[] docNames = annotation.names();
            if(ObjectUtils.isEmpty(docNames)){
                interceptor.beforeSubmit(approval, stepList, attribute);
            } else if(Arrays.stream(docNames).anyMatch(docType::equals)) {
                interceptor.beforeSubmit(approval, stepList, attribute);
            }
        }
    }

    /**
     * Uses the same dispatch as applyBeforeSubmit but calls afterSubmit, sharing the same list and
     * map instances.
     */
    public void applyAfterSubmit(Approval approval, List<ApprovalStep> stepList, Map<String, Object> attribute) {
        String docType = approval.getDocType();
        for(ApprovalInterceptor interceptor : interceptorList) {
            final ApprovalDocumentType annotation = interceptor.getClass().getAnnotation(ApprovalDocumentType.class);
            String[] docNames = annotation.names();
            if(ObjectUtils.isEmpty(docNames)){
                interceptor.afterSubmit(approval, stepList, attribute);
            } else if(Arrays.stream(docNames).anyMatch(docType::equals)) {
                interceptor.afterSubmit(approval, stepList, attribute);
            }
        }
    }

    /**
     * Attaches stepList to the approval first, because afterCancel receives only the approval.
     */
    public void applyAfterCancel(Approval approval, List<ApprovalStep> stepList) {
        String docType = approval.getDocType();
        // Set even when no interceptor matches, so the approval keeps this step list after the
        // call returns.
        approval.setApprovalStepList(stepList);

        for(ApprovalInterceptor interceptor : interceptorList) {
            final ApprovalDocumentType annotation = interceptor.getClass().getAnnotation(ApprovalDocumentType.class);
            String[] docNames = annotation.names();
            if(ObjectUtils.isEmpty(docNames)){
                interceptor.afterCancel(approval);
            } else if(Arrays.stream(docNames).anyMatch(docType::equals)) {
                interceptor.afterCancel(approval);
            }
        }
    }

    /**
     * Follows the same pattern as applyAfterCancel: it sets the step list, then calls
     * afterExPostComplete on the matching interceptors.
     */
    public void applyAfterExPostComplete(Approval approval, List<ApprovalStep> stepList) {
        String docType = approval.getDocType();
        approval.setApprovalStepList(stepList);

        for(ApprovalInterceptor interceptor : interceptorList) {
            final ApprovalDocumentType annotation = interceptor.getClass().getAnnotation(ApprovalDocumentType.class);
            String[] docNames = annotation.names();
            if(ObjectUtils.isEmpty(docNames)){
                interceptor.afterExPostComplete(approval);
            } else if(Arrays.stream(docNames).anyMatch(docType::equals)) {
                interceptor.afterExPostComplete(approval);
            }
        }
    }

    /**
     * Follows the same pattern as applyAfterCancel: it sets the step list, then calls
     * afterComplete on the matching interceptors.
     */
    public void applyAfterComplete(Approval approval, List<ApprovalStep> stepList) {
        String docType = approval.getDocType();
        approval.setApprovalStepList(stepList);

        for(ApprovalInterceptor interceptor : interceptorList) {
            final ApprovalDocumentType annotation = interceptor.getClass().getAnnotation(ApprovalDocumentType.class);
            String[] docNames = annotation.names();
            if(ObjectUtils.isEmpty(docNames)){
                interceptor.afterComplete(approval);
            } else if(Arrays.stream(docNames).anyMatch(docType::equals)) {
                interceptor.afterComplete(approval);
            }
        }
    }

    /**
     * Follows the same pattern as applyAfterCancel: it sets the step list, then calls
     * afterArbitrary on the matching interceptors.
     */
    public void applyAfterArbitrary(Approval approval, List<ApprovalStep> stepList) {
        String docType = approval.getDocType();
        approval.setApprovalStepList(stepList);

        for(ApprovalInterceptor interceptor : interceptorList) {
            final ApprovalDocumentType annotation = interceptor.getClass().getAnnotation(ApprovalDocumentType.class);
            String[] docNames = annotation.names();

            if(ObjectUtils.isEmpty(docNames)){
                interceptor.afterArbitrary(approval);
            } else if(Arrays.stream(docNames).anyMatch(docType::equals)) {
                interceptor.afterArbitrary(approval);
            }
        }
    }

    /**
     * Follows the same pattern as applyAfterCancel: it sets the step list, then calls afterReject
     * on the matching interceptors.
     */
    public void applyAfterReject(Approval approval, List<ApprovalStep> stepList) {
        String docType = approval.getDocType();
        approval.setApprovalStepList(stepList);

        for(ApprovalInterceptor interceptor : interceptorList) {
            final ApprovalDocumentType annotation = interceptor.getClass().getAnnotation(ApprovalDocumentType.class);
            String[] docNames = annotation.names();

            if(ObjectUtils.isEmpty(docNames)){
                interceptor.afterReject(approval);
            } else if(Arrays.stream(docNames).anyMatch(docType::equals)) {
                interceptor.afterReject(approval);
            }
        }
    }

    /**
     * Unlike the outcome methods above, the internal-approval methods pass the approval as it is,
     * without attaching a step list.
     */
    public void applyAfterInternalApprovalCancel(Approval approval) {
        String docType = approval.getDocType();

        for(ApprovalInterceptor interceptor : interceptorList) {
            final ApprovalDocumentType annotation = interceptor.getClass().getAnnotation(ApprovalDocumentType.class);
            String[] docNames = annotation.names();

            if(ObjectUtils.isEmpty(docNames)){
                interceptor.afterInternalApprovalCancel(approval);
            } else if(Arrays.stream(docNames).anyMatch(docType::equals)) {
                interceptor.afterInternalApprovalCancel(approval);
            }
        }
    }

    /**
     * 그룹웨어 결재로부터 최종 반려(00) Event 수신 시 호출
     */
    public void applyAfterInternalApprovalReject(Approval approval) {
        String docType = approval.getDocType();

        for(ApprovalInterceptor interceptor : interceptorList) {
            final ApprovalDocumentType annotation = interceptor.getClass().getAnnotation(ApprovalDocumentType.class);
            String[] docNames = annotation.names();

            if(ObjectUtils.isEmpty(docNames)){
                interceptor.afterInternalApprovalReject(approval);
            } else if(Arrays.stream(docNames).anyMatch(docType::equals)) {
                interceptor.afterInternalApprovalReject(approval);
            }
        }
    }

    /**
     * Uses the same type filtering to call afterInternalApprovalCompleted, and it also leaves the
     * approval's step list untouched.
     */
    public void applyAfterInternalApprovalCompleted(Approval approval) {
        String docType = approval.getDocType();

        for(ApprovalInterceptor interceptor : interceptorList) {
            final ApprovalDocumentType annotation = interceptor.getClass().getAnnotation(ApprovalDocumentType.class);
            String[] docNames = annotation.names();

            if(ObjectUtils.isEmpty(docNames)){
                interceptor.afterInternalApprovalCompleted(approval);
            } else if(Arrays.stream(docNames).anyMatch(docType::equals)) {
                interceptor.afterInternalApprovalCompleted(approval);
            }
        }
    }
}
