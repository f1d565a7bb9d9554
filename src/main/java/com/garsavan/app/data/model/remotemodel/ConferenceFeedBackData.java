package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;

/**
 * 会议反馈
 */
public class ConferenceFeedBackData extends BaseModel {
}
