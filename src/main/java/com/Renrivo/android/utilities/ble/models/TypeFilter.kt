package com.renrivo.android.utilities.ble.models

/**
 * Whether this type is one of the types in filter, a sum of Type flags; Type.All's flag (-1)
 * takes every type.
 */
fun AirdentifyBase.Type.isType(filter: Int): Boolean =
    filter == AirdentifyBase.Type.All.flag || (flag and filter) != 0
