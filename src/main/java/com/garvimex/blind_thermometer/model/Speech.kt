package com.garvimex.blind_thermometer.model

class Speech {

    var text: String = ""

    var filename: String = ""

    var label = ""

    //дополнительный флаг проигрывания
    var isPlaying = false

    //этот звук создан из ассета или из синтезированного текста
    fun isAssetFile(): Boolean = filename.count() > 0
}
