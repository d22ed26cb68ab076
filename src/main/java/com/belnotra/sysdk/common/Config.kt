package com.belnotra.sysdk.common

import com.belnotra.sysdk.entity.InitEntity

/**
 * SDK switches: set from BelnoTraConfig at init and from the init reply.
 */
object Config {
    @JvmField
    var DEBUG = false

    @JvmField
    var LOG_ENABLE = false

    @JvmField
    var PAY_MODE_H5 = false

    @JvmField
    var IS_TO_MWSY = false

    @JvmField
    var UNDER_AGE_MODEL = false

    @JvmField
    var VISITOR_MODEL = false

    @JvmField
    var FORCE_REAL_NAME = false

    /**
     * Null until the init reply is stored; FloatViewManager shows nothing while it is null.
     */
    @JvmField
    var initEntity: InitEntity? = null
}
