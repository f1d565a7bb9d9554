package com.garsavan.app.data.entity;

import com.garsavan.app.base.BaseEntity;

/**
 * 描述：会议反馈
 */
public class ConferenceFeedBackData extends BaseEntity {
}
