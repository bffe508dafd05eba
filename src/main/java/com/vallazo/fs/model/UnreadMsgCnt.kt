package com.vallazo.fs.model

/** The payload of GET_UNREAD_MSG_CNT (ResultUnreadMsgCnt); no screen reads its counts. */
class UnreadMsgCnt
