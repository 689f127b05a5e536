/*
 * Carries the details of one captured image: its name and path, the hauler, operator and job IDs,
 * the chosen action type and a timestamp. All are set by the constructor and then only read.
 */
package com.belrolio.logistics.model;

public class ImageDetail {

    private String imageName;
    private long haulerId;
    private long operatorId;
    private long jobId;
    private String selectedActionType;
    private long currentTimestamp;
    private String imagePath;

    /**
     * haulerId, operatorId and jobId are three long parameters side by side, so passing them in
     * the wrong order still compiles; callers must keep this order.
     */
    public ImageDetail(String imageName, long haulerId, long operatorId, long jobId, String selectedActionType, long currentTimestamp, String imagePath) {
        this.imageName = imageName;
        this.haulerId = haulerId;
        this.operatorId = operatorId;
        this.jobId = jobId;
        this.selectedActionType = selectedActionType;
        this.currentTimestamp = currentTimestamp;
        this.imagePath = imagePath;
    }


    public long getCurrentTimestamp() {
        return currentTimestamp;
    }

    public long getHaulerId() {
        return haulerId;
    }

    public String getImageName() {
        return imageName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public long getJobId() {
        return jobId;
    }

    public long getOperatorId() {
        return operatorId;
    }

    public String getSelectedActionType() {
        return selectedActionType;
    }
}
