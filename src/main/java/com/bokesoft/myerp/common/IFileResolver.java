package com.bokesoft.myerp.common;

/** Finds the files a metadata manager reads. */
public interface IFileResolver {
}
