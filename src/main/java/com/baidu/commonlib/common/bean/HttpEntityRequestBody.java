/*
 * Adapts an Apache HttpEntity into an OkHttp RequestBody so OkHttp can send it: the length comes
 * from the entity, and the entity itself streams the body into OkHttp's sink.
 */
package com.baidu.commonlib.common.bean;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

import org.apache.http.HttpEntity;

public class HttpEntityRequestBody extends RequestBody {

	private final HttpEntity entity;
	private final MediaType mediaType;

	private static final MediaType defaultMediaType = MediaType.parse("application/octet-stream");

	/**
	 * The media type is chosen once: an explicit contentType wins, then the entity's own
	 * Content-Type header, then application/octet-stream. When contentType is null the entity must
	 * be non-null, because its header is read.
	 */
	public HttpEntityRequestBody(HttpEntity entity, String contentType) {
		this.entity = entity;
		if (contentType != null) {
			mediaType = MediaType.parse(contentType);
		} else if (entity.getContentType() != null) {
			mediaType = MediaType.parse(entity.getContentType().getValue());
		} else {
			mediaType = defaultMediaType;
		}
	}

	@Override
	public long contentLength() {
		// A negative length from the entity is passed through unchanged, and OkHttp treats that as
		// an unknown length.
		return entity.getContentLength();
	}

	@Override
	public MediaType contentType() {
		return mediaType;
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		this.entity.writeTo(sink.outputStream());
	}
}
