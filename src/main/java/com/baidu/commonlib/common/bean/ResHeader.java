package com.baidu.commonlib.common.bean;

import com.baidu.commonlib.INonProguard;

import java.util.List;

/**
 * The "header" of a reply: status 0 means success; otherwise failures says why.
 */
public class ResHeader implements INonProguard {
    public long status;
    public String desc;
    public List<Failure> failures;

    public long getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }

    public List<Failure> getFailures() {
        return failures;
    }

    /**
     * The code of the first failure, or defaultCode when the list is empty.
     */
    public long getFailureCode(long defaultCode) {
        if (failures == null || failures.isEmpty() || failures.get(0) == null) {
            return defaultCode;
        }
        return failures.get(0).getCode();
    }

    /**
     * The text of the first failure, or the header's desc when there is none.
     */
    public String getFailureDesc() {
        if (failures == null || failures.isEmpty() || failures.get(0) == null
                || failures.get(0).getMessage() == null) {
            return desc;
        }
        return failures.get(0).getMessage();
    }
}
