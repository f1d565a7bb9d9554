/*
 * A Gson adapter that writes the file service's FileType as its integer code and reads it back
 * through FileType.parse, so the enum travels as a plain number in JSON. It takes effect only once
 * it is registered on a Gson builder.
 */
package com.garsavan.app.data.model.remotemodel;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ralverel.tools.util.Logger;

import cube.service.file.FileType;

import java.lang.reflect.Type;

/**
 * 文件类型与整数之间的JSON转换
 */

public class FileTypeEnumSerializer implements JsonDeserializer<FileType>, JsonSerializer<FileType>
{

    @Override
    public FileType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        // getAsInt is called once for the debug log and again for parsing; a non-numeric element
        // throws here, before any parsing.
        Logger.debug("fldy", "deserialize===>:" + json.getAsInt());
        return FileType.parse(json.getAsInt());
    }

    @Override
    public JsonElement serialize(FileType src, Type typeOfSrc, JsonSerializationContext context)
    {
        return new JsonPrimitive(src.getType());
    }
}
