/*
 * An ItemGroup with a CountInfo header and AppGroup children.
 */
package com.privira.battery.junk;

import com.privira.battery.model.AppGroup;
import com.privira.battery.model.CountInfo;

public class JunkItemGroup extends ItemGroup<CountInfo, AppGroup> {
}
