// Stand-in for TagAliasCallback of the JPush SDK (cn.jpush.android): the answer to setting an
// alias and tags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
