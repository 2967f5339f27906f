package app.dictionary;

import com.zennobex.common.api.ResultData;
import com.zennobex.common.domain.DictionaryItems;

import n.b;
import n.x.e_2;
import n.x.q;

public interface DictionaryUpgradeApi {
    /**
     * The dicts argument is annotated with the name dict, not dicts.
     */
    @e_2("phoenix/lm/upgrade")
    b<ResultData<DictionaryItems>> checkUpgrade(
            @q("locale") String locale,
            @q("engine") String engine,
            @q("dict") String dicts
    );
}
