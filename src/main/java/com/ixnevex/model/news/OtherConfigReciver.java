/*
 * Fills the answer's four strings from its "data" object, after the base parse keeps the raw JSON
 * and its state.
 */
package com.ixnevex.model.news;

import org.json.JSONObject;

/** The other config: the H5 loading image, the audio background, the spider host and member. */
public class OtherConfigReciver extends BaseMessageReciver {
    private String mH5LoadImg;
    private String audioBgImage;
    private String hostSpider;
    private String member;

    @Override
    public void parse(JSONObject json) {
        // Runs first, so state and orginData are set even when "data" is missing.
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        // A missing or non-object "data" becomes an empty object, so each optString below yields
        // "" rather than null.
        if (data == null) {
            data = new JSONObject();
        }
        mH5LoadImg = data.optString("h5_load_img");
        audioBgImage = data.optString("audio_bg_image");
        hostSpider = data.optString("host_spider");
        member = data.optString("member");
    }

    public String getmH5LoadImg() {
        return mH5LoadImg;
    }

    public String getAudioBgImage() {
        return audioBgImage;
    }

    public String getHostSpider() {
        return hostSpider;
    }

    public String getMember() {
        return member;
    }
}
