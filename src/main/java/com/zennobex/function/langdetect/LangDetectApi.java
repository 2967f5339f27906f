package com.zennobex.function.langdetect;

import com.zennobex.common.api.ResultData;
import com.zennobex.function.langdetect.domain.LangDetectResponse;

import h.a.h_2;

import n.x.e_2;
import n.x.q;

/**
 * The two string arguments are sent keyed as char_set and engine.
 */
public interface LangDetectApi {

    @e_2("phoenix/ld/get")
    h_2<ResultData<LangDetectResponse>> getLangDetectResult(@q("char_set") String char_set, @q("engine") String engine);

}
