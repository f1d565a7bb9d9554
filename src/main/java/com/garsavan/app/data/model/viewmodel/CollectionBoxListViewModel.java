/*
 * Holds a list of collection box entries together with a nextScheduleId value, with plain getters,
 * setters and toString at both levels. The entries are instances of the inner
 * CollectionBoxViewModel class. That class is not static, so creating one needs an enclosing
 * instance, as in outer.new CollectionBoxViewModel(...). Nothing links the two fields: the list
 * may be null or empty, and the id is whatever the caller stores.
 */
package com.garsavan.app.data.model.viewmodel;

import java.util.List;

/**
 * 收集箱列表
 */

public class CollectionBoxListViewModel {
    /**
     * Stays 0 when the no-arg constructor is used, and nothing in this class gives that value a
     * special meaning.
     */
    public long nextScheduleId;
    public List<CollectionBoxViewModel> collectionBoxViewModels;

    public CollectionBoxListViewModel() {
    }

    /**
     * Stores the given list reference as it is, so later changes the caller makes to that list
     * show through getCollectionBoxViewModels and toString.
     */
    public CollectionBoxListViewModel(long nextScheduleId, List<CollectionBoxViewModel> collectionBoxViewModels) {
        this.nextScheduleId = nextScheduleId;
        this.collectionBoxViewModels = collectionBoxViewModels;
    }

    public List<CollectionBoxViewModel> getCollectionBoxViewModels() {
        return collectionBoxViewModels;
    }

    public long getNextScheduleId() {
        return nextScheduleId;
    }

    public void setCollectionBoxViewModels(List<CollectionBoxViewModel> collectionBoxViewModels) {
        this.collectionBoxViewModels = collectionBoxViewModels;
    }

    public void setNextScheduleId(long nextScheduleId) {
        this.nextScheduleId = nextScheduleId;
    }

    @Override
    public String toString() {
        // Prints the list through its own toString, so each entry appears in the
        // CollectionBoxViewModel format below; a null list prints as "null".
        return "CollectionBoxListViewModel{" +
                "nextScheduleId=" + nextScheduleId +
                ", collectionBoxViewModels=" + collectionBoxViewModels +
                '}';
    }

    /**
     * Inner, non-static class: each instance keeps a hidden reference to the outer
     * CollectionBoxListViewModel it was created from, and it cannot be constructed without one.
     */
    public class CollectionBoxViewModel {
        public long scheduleId;
        public String subject;
        public int status;
        public long startTime;
        public long createTime;
        public boolean isRemind;

        public CollectionBoxViewModel() {
        }

        public CollectionBoxViewModel(long scheduleId, String subject, int status, long startTime, long createTime, boolean isRemind) {
            this.scheduleId = scheduleId;
            this.subject = subject;
            this.status = status;
            this.startTime = startTime;
            this.createTime = createTime;
            this.isRemind = isRemind;
        }

        public long getCreateTime() {
            return createTime;
        }

        public long getScheduleId() {
            return scheduleId;
        }

        public long getStartTime() {
            return startTime;
        }

        public int getStatus() {
            return status;
        }

        public String getSubject() {
            return subject;
        }

        public boolean isRemind() {
            return isRemind;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        /**
         * The field is named isRemind while the accessor pair is isRemind/setRemind, which follows
         * the usual boolean property naming.
         */
        public void setRemind(boolean remind) {
            isRemind = remind;
        }

        public void setScheduleId(long scheduleId) {
            this.scheduleId = scheduleId;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        @Override
        public String toString() {
            return "CollectionBoxViewModel{" +
                    "scheduleId=" + scheduleId +
                    ", subject='" + subject + '\'' +
                    ", status=" + status +
                    ", startTime=" + startTime +
                    ", createTime=" + createTime +
                    ", isRemind=" + isRemind +
                    '}';
        }
    }

}
