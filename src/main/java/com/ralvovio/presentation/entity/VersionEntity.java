/*
 * Keeps the response's "data" field as a raw JSON string and parses it into a Version with
 * JsonUtils on every getVersion call, without caching the result.
 */
package com.ralvovio.presentation.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.ralvovio.demo.JsonUtils;
import com.ralvovio.presentation.bean.Version;

public class VersionEntity extends ResponseEntity {

    @JSONField(name = "data")
    private String version;

    public Version getVersion() {
        return JsonUtils.parseObject(version, Version.class);
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
