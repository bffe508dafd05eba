/*
 * Class with no members or state; an instance carries information only through its type.
 */
package com.vallazo.fs.model

class MainCommunityUnreadCntEvent
