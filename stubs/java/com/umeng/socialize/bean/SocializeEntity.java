// Stand-in for the Umeng social SDK's com.umeng.socialize.bean.SocializeEntity, which is not
// served here: only the type that the share callback passes.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
