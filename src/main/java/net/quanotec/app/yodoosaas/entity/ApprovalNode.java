/*
 * Describes one step of an approval flow: audit stamps, step and flow ids, the ids of the previous
 * and next steps, an amount limit, the executor and the outcome. Steps are linked only by integer
 * ids, so walking a flow means looking nodes up by stepId elsewhere; this class holds no
 * references to neighbouring nodes and checks nothing.
 */
package net.quanotec.app.yodoosaas.entity;

public class ApprovalNode {
    private String id;
    /**
     * createdOn and updatedOn are longs and createdBy and updatedBy are ints; all read 0 until
     * set, since nothing here fills them.
     */
    private long createdOn;
    private int createdBy;
    private long updatedOn;
    private int updatedBy;
    private int stepId;
    private int flowId;
    private boolean required;
    private boolean rootStep;
    /**
     * previousStepId and nextStepId default to 0 when unset, so a node with no linked neighbour
     * cannot be told apart from a link to a step whose id is 0; rootStep is an independent flag
     * and is not derived from these ids.
     */
    private int previousStepId;
    private int nextStepId;
    /**
     * amountLimit is a plain double with no comparison logic in this class.
     */
    private double amountLimit;
    /**
     * executorId and executor are stored independently: setting one leaves the other unchanged, so
     * they can disagree unless both are set.
     */
    private int executorId;
    /**
     * conclusion is an unchecked int that reads 0 until set.
     */
    private int conclusion;
    /**
     * informed and informeds are two separate strings with no parsing or link between them here.
     */
    private String informed;
    private String informeds;
    private String receiver;
    private User executor;
    private String approval;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public long getCreatedOn() {
        return createdOn;
    }
    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }
    public int getCreatedBy() {
        return createdBy;
    }
    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }
    public long getUpdatedOn() {
        return updatedOn;
    }
    public void setUpdatedOn(long updatedOn) {
        this.updatedOn = updatedOn;
    }
    public int getUpdatedBy() {
        return updatedBy;
    }
    public void setUpdatedBy(int updatedBy) {
        this.updatedBy = updatedBy;
    }
    public int getStepId() {
        return stepId;
    }
    public void setStepId(int stepId) {
        this.stepId = stepId;
    }
    public int getFlowId() {
        return flowId;
    }
    public void setFlowId(int flowId) {
        this.flowId = flowId;
    }

    public boolean isRequired() {
        return required;
    }
    public void setRequired(boolean required) {
        this.required = required;
    }
    public boolean isRootStep() {
        return rootStep;
    }
    public void setRootStep(boolean rootStep) {
        this.rootStep = rootStep;
    }
    public int getPreviousStepId() {
        return previousStepId;
    }
    public void setPreviousStepId(int previousStepId) {
        this.previousStepId = previousStepId;
    }
    public int getNextStepId() {
        return nextStepId;
    }
    public void setNextStepId(int nextStepId) {
        this.nextStepId = nextStepId;
    }
    public double getAmountLimit() {
        return amountLimit;
    }

    public void setAmountLimit(double amountLimit) {
        this.amountLimit = amountLimit;
    }
    public int getExecutorId() {
        return executorId;
    }
    public void setExecutorId(int executorId) {
        this.executorId = executorId;
    }
    public int getConclusion() {
        return conclusion;
    }
    public void setConclusion(int conclusion) {
        this.conclusion = conclusion;
    }
    public String getInformed() {
        return informed;
    }
    public void setInformed(String informed) {
        this.informed = informed;
    }
    public String getInformeds() {
        return informeds;
    }
    public void setInformeds(String informeds) {
        this.informeds = informeds;
    }
    public String getReceiver() {
        return receiver;
    }
    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }
    public User getExecutor() {
        return executor;
    }
    public void setExecutor(User executor) {
        this.executor = executor;
    }
    public String getApproval() {
        return approval;
    }
    public void setApproval(String approval) {
        this.approval = approval;
    }
}
