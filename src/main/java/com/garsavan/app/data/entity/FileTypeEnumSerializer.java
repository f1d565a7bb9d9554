/*
 * A Gson adapter that writes a cube FileType as a JSON number via getType and reads it back via
 * FileType.parse, so the two must map the same integers.
 */
package com.garsavan.app.data.entity;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ralverel.tools.d.i;

import cube.service.file.FileType;

import java.lang.reflect.Type;

/**
 * 描述：文件类型与整数之间的 Gson 转换
 */
public class FileTypeEnumSerializer implements JsonDeserializer<FileType>, JsonSerializer<FileType> {

    @Override
    public FileType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsInt throws for an element that is not numeric, such as an object or the string
        // "abc", before parse is reached.
        i.a("fldy", "deserialize===>:" + json.getAsInt());
        return FileType.parse(json.getAsInt());
    }

    @Override
    public JsonElement serialize(FileType src, Type typeOfSrc, JsonSerializationContext context) {
        // src.getType() supplies the number written out; a null src throws NullPointerException
        // here.
        return new JsonPrimitive(src.getType());
    }
}
