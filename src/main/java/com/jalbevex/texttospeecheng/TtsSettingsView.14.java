package com.jalbevex.texttospeecheng;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A SurfaceView that also serves as its own SurfaceHolder.Callback. The language mapping below
 * keeps no state and only compares strings.
 */
public class TtsSettingsView extends SurfaceView implements SurfaceHolder.Callback {

    // Maps a Korean language display name to its English name with region code; unknown names are returned unchanged.
    String languageToLocale(String name) {
        // Each check compares the whole display string, language and region together. That is why
        // "벵골어 (인도)" and "벵골어 (방글라데시)" need separate entries. The first match returns, but each
        // Korean key appears only once, so reordering the checks does not change any result.
        if (AppUtils.isSame(name, "한국어 (대한민국)"))
            return "Korean (Korea) KR";
        if (AppUtils.isSame(name, "구자라트어 (인도)"))
            return "Gujarati (India) IN";
        if (AppUtils.isSame(name, "그리스어 (그리스)"))
            return "Greek (Greece) GR";
        if (AppUtils.isSame(name, "네덜란드어 (네덜란드)"))
            return "Dutch (Netherlands) NL";
        if (AppUtils.isSame(name, "네팔어 (네팔)"))
            return "Nepali (Nepal) NP";
        if (AppUtils.isSame(name, "노르웨이어(보크말) (노르웨이)"))
            return "Norwegian (Bokmal) (Norway) NO";
        if (AppUtils.isSame(name, "덴마크어 (덴마크)"))
            return "Danish (Denmark) DK";
        if (AppUtils.isSame(name, "독일어 (독일)"))
            return "German (Germany) DE";
        // Names without a region in parentheses map to a bare English name with no trailing code,
        // for example "라틴어" gives "Latin". Callers cannot assume the last token is a two-letter
        // region code.
        if (AppUtils.isSame(name, "라틴어"))
            return "Latin";
        if (AppUtils.isSame(name, "러시아어 (러시아)"))
            return "Russian (Russia) RU";
        if (AppUtils.isSame(name, "루마니아어 (루마니아)"))
            return "Romanian (Romania) RO";
        // Several languages end in the same code IN (Marathi, Malayalam, Hindi and others). The
        // trailing code alone does not identify the language.
        if (AppUtils.isSame(name, "마라티어 (인도)"))
            return "Marathi (India) IN";
        if (AppUtils.isSame(name, "말라얄람어 (인도)"))
            return "Malayalam (India) IN";
        if (AppUtils.isSame(name, "베트남어 (베트남)"))
            return "Vietnamese (Vietnam) VN";
        if (AppUtils.isSame(name, "벵골어 (방글라데시)"))
            return "Bengali (Bangladesh) BD";
        if (AppUtils.isSame(name, "벵골어 (인도)"))
            return "Bengali (India) IN";
        if (AppUtils.isSame(name, "보스니아어"))
            return "Bosnian";
        if (AppUtils.isSame(name, "세르비아어"))
            return "Serbian";
        if (AppUtils.isSame(name, "순다어 (인도네시아)"))
            return "Sundanese (Indonesia) ID";
        if (AppUtils.isSame(name, "스리랑카어 (스리랑카)"))
            return "Sri Lankan (Sri Lanka) LK";
        if (AppUtils.isSame(name, "스와힐리어"))
            return "Swahili";
        if (AppUtils.isSame(name, "스웨덴어 (스웨덴)"))
            return "Swedish (Sweden) SE";
        if (AppUtils.isSame(name, "스페인어 (미국)"))
            return "Spanish (US) US";
        if (AppUtils.isSame(name, "스페인어 (스페인)"))
            return "Spanish (Spain) ES";
        if (AppUtils.isSame(name, "슬로바키아어 (슬로바키아)"))
            return "Slovak (Slovak) SK";
        if (AppUtils.isSame(name, "아랍어"))
            return "Arabic";
        if (AppUtils.isSame(name, "알바니아어"))
            return "Albanian";
        if (AppUtils.isSame(name, "에스토니아어 (에스토니아)"))
            return "Estonian (Estonian) EE";
        if (AppUtils.isSame(name, "영어 (나이지리아)"))
            return "English (Nigeria) NG";
        if (AppUtils.isSame(name, "영어 (미국)"))
            return "English (US) US";
        if (AppUtils.isSame(name, "영어 (영국)"))
            return "English (UK) GB";
        if (AppUtils.isSame(name, "영어 (오스트레일리아)"))
            return "English (Australia) AU";
        if (AppUtils.isSame(name, "영어 (인도)"))
            return "English (India) IN";
        if (AppUtils.isSame(name, "우르두어 (파키스탄)"))
            return "Urdu (Pakistan) PK";
        if (AppUtils.isSame(name, "우크라이나어 (우크라이나)"))
            return "Ukrainian (Ukrainian) UA";
        if (AppUtils.isSame(name, "웨일스어"))
            return "Welsh";
        if (AppUtils.isSame(name, "이탈리아어 (이탈리아)"))
            return "Italian (Italy) IT";
        if (AppUtils.isSame(name, "인도네시아어 (인도네시아)"))
            return "Indonesian (Indonesia) ID";
        if (AppUtils.isSame(name, "일본어 (일본)"))
            return "Japanese (Japan) JP";
        if (AppUtils.isSame(name, "자바어 (인도네시아)"))
            return "Javanese (Indonesia) ID";
        if (AppUtils.isSame(name, "중국어 (대만)"))
            return "Chinese (Taiwan) TW";
        if (AppUtils.isSame(name, "중국어 (중국)"))
            return "Chinese (China) CN";
        if (AppUtils.isSame(name, "체코어 (체코)"))
            return "Czech (Czech Republic) CZ";
        if (AppUtils.isSame(name, "카탈로니아어"))
            return "Catalan";
        if (AppUtils.isSame(name, "칸나다어 (인도)"))
            return "Kannada (India) IN";
        if (AppUtils.isSame(name, "쿠르드어"))
            return "Kurdish";
        if (AppUtils.isSame(name, "크로아티아어"))
            return "Croatian";
        if (AppUtils.isSame(name, "크메르어 (캄보디아)"))
            return "Khmer (Cambodia) KH";
        if (AppUtils.isSame(name, "타밀어 (인도)"))
            return "Tamil (India) IN";
        if (AppUtils.isSame(name, "태국어 (태국)"))
            return "Thai (Thailand) TH";
        if (AppUtils.isSame(name, "터키어 (터키)"))
            return "Turkish (Turkey) TR";
        if (AppUtils.isSame(name, "텔루구어 (인도)"))
            return "Telugu (India) IN";
        if (AppUtils.isSame(name, "포르투갈어 (브라질)"))
            return "Portuguese (Brazilian) BR";
        if (AppUtils.isSame(name, "포르투갈어 (포르투갈)"))
            return "Portuguese (Portugal) PT";
        if (AppUtils.isSame(name, "폴란드어 (폴란드)"))
            return "Polish (Poland) PL";
        if (AppUtils.isSame(name, "프랑스어 (캐나다)"))
            return "French (Canada) CA";
        if (AppUtils.isSame(name, "프랑스어 (프랑스)"))
            return "French (France) FR";
        if (AppUtils.isSame(name, "핀란드어 (핀란드)"))
            return "Finnish (Finland) FI";
        if (AppUtils.isSame(name, "필리핀어 (필리핀)"))
            return "Filipino (Philippines) PH";
        if (AppUtils.isSame(name, "광둥어 (홍콩)"))
            return "Cantonese (Hong Kong) HK";
        if (AppUtils.isSame(name, "헝가리어 (헝가리)"))
            return "Hungarian (Hungarian) HU";
        if (AppUtils.isSame(name, "힌디어 (인도)"))
            return "Hindi (India) IN";
        // Unmatched input comes back unchanged and still in Korean. A caller can detect a miss
        // only by comparing the result with its argument.
        return name;
    }
}
