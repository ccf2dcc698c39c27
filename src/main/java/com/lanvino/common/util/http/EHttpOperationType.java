/*
 * Each constant picks one kind of request from a fixed set, with no fields or behaviour of its
 * own.
 */
package com.lanvino.common.util.http;

/**
 * The HTTP request an HttpOperation sends (MakeDir is WebDAV's MKCOL; Post4Simplified posts the
 * simplified log).
 */
public enum EHttpOperationType {
	EHttpGet,
	EHttpPost,
	EHttpPut,
	EHttpPost4Simplified,
	EHttpHead,
	EHttpMakeDir
}
