package com.Renrivo.android.slitte.data.model

/**
 * The sites of the myChayns push list, in the order the push settings screen shows them.
 */
class MyChaynsPushDatas(val datas: ArrayList<MyChaynsPushData>)
