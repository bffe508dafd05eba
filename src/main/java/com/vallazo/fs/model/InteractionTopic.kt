/*
 * Mutable data holder of two Long ids, text content and one TopicPhoto.
 */
package com.vallazo.fs.model

data class InteractionTopic(var snsTopicId: Long, var snsClubId: Long, var content: String, var oneOfImgs: TopicPhoto)
