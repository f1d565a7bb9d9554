/*
 * Pairs a list of Schedule objects with a nextScheduleId long, both public fields with no
 * accessors.
 */
package com.garsavan.app.data.model.viewmodel;

import com.garsavan.app.data.model.remotemodel.Schedule;

import java.util.List;

public class InvitationListViewModel {
    public List<Schedule> schedules;
    public long nextScheduleId;
}
