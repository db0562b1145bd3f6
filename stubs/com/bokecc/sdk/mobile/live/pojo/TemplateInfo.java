// Stand-in for the CC live SDK: an empty type.
package com.bokecc.sdk.mobile.live.pojo;

public class TemplateInfo {
}
