// Stands in for the DuMix AR SDK's global switch (com.baidu.minivideo.ar.ArConfig): enabled turns
// the AR engine on for the recorder. No AR engine ships with this build; the flag is only kept.
package com.baidu.minivideo.ar;

public class ArConfig {
    public static boolean enabled;
}
