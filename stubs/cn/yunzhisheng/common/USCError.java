package cn.yunzhisheng.common;

/** Stand-in for the Yunzhisheng speech SDK: why recognition ended early. */
public class USCError {
}
