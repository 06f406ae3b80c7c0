/*
 * Empty marker interface that response parsers such as ResponseMessage implement.
 */
package com.qualazo.huatangji.protocol;

public interface MessageIF {
}
