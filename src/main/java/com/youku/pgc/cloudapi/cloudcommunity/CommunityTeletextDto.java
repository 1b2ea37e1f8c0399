/*
 * Builds a BaseMuDto subtype through the inherited parser, and adds no fields or behavior of its
 * own.
 */
package com.youku.pgc.cloudapi.cloudcommunity;

import org.json.JSONObject;

public class CommunityTeletextDto extends BaseMuDto {

    public static CommunityTeletextDto getInstance(JSONObject jsonObject) {
        CommunityTeletextDto teletextDto = new CommunityTeletextDto();
        teletextDto.fromJsonObject(jsonObject);
        return teletextDto;
    }
}
