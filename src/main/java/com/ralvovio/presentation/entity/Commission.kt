package com.ralvovio.presentation.entity

import com.alibaba.fastjson.annotation.JSONField

/**
 * One commission record of invite/details; balance is in cents.
 */
class Commission {
    var id: String? = null

    /**
     * Boxed, so it is null when absent; 150 means 1.50.
     */
    @JSONField(name = "get_amount")
    var balance: Int? = null

    @JSONField(name = "created_at")
    var createDate: String? = null
}
