/*
 * Declares a mapper class that has no fields or methods.
 */
package com.garsavan.app.data.model.mapper;

public class ConferenceFileMapper {

}
