// Stand-in for the maker's com.obdelio.util library, which cannot be had: only the members that
// this project calls. Messages come from the properties resource named after the class.
package com.obdelio.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public final class Localizer
{
private final ResourceBundle bundle;

public
Localizer(Class<?> cls)
{
    bundle = ResourceBundle.getBundle(cls.getName());
}

public String
msg(String key)
{
    return bundle.getString(key);
}

public String
msg(String key, Object... args)
{
    return MessageFormat.format(bundle.getString(key), args);
}

}
