/*
 * Wraps Android's TextToSpeech so that text is spoken in Chinese. The engine starts without
 * waiting, then reports back through onInit. onInit then sets the CHINA locale and logs a message
 * if the language data is missing or not supported.
 */
package com.quabemex.ygw.tools

import android.content.Context
import android.util.Log
import java.util.Locale

class TextToSpeech(context: Context?) : android.speech.tts.TextToSpeech.OnInitListener {
    private val tts: android.speech.tts.TextToSpeech

    init {
        // Passing this as the listener is what makes the engine call onInit later.
        tts = android.speech.tts.TextToSpeech(context, this);
        if (!tts.isSpeaking) {
            //设置音调，值越大声音越尖（女生），值越小则变成男声,1.0是常规
            tts.setPitch(1f);
            // 设置语速
            tts.setSpeechRate(1.1f);
        }
    }

    /**
     * 初始化 语音模块
     */
    override fun onInit(status: Int) {
        if (status == android.speech.tts.TextToSpeech.SUCCESS) {
            //判断是否支持中文
            val result = tts.setLanguage(Locale.CHINA);
            if (result == android.speech.tts.TextToSpeech.LANG_MISSING_DATA) {
                Log.i("===>", "onInit: 数据丢失");
            }
            if (result == android.speech.tts.TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.i("===>", "onInit: 不支持语音播放");
            }
        }
    }

    /**
     * 语音播放
     */
    fun onSpeak(text: String?) {
        // QUEUE_ADD adds this text after any speech already queued, so it does not cut that speech
        // off.
        tts.speak(text, android.speech.tts.TextToSpeech.QUEUE_ADD, null,"");
    }}
