// Stands in for the DuMix AR SDK's error kinds (com.baidu.ar.DuMixErrorType). LibraryError means the
// downloaded AR native libraries could not be loaded.
package com.baidu.ar;

public enum DuMixErrorType {
    LibraryError
}
