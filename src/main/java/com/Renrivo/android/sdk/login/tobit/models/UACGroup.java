/*
 * Holds a group's numeric ID and name, plus an active flag that setActive can change after
 * construction; transient keeps that flag out of Java serialization.
 */
package com.Renrivo.android.sdk.login.tobit.models;

public class UACGroup {

	private int groupID;
	private String groupName;
	private transient boolean active = true;

	public UACGroup(int ID, String name, boolean active)
	{
		this.groupID = ID;
		this.groupName = name;
		// ID 1 starts inactive; any other ID keeps the field's initial true.
		if (ID == 1)
			this.active = false;
	}

	public UACGroup() {
	}

	public int getGroupID() {
		return groupID;
	}

	public String getGroupName() {
		return groupName;
	}

    public void setActive(boolean active) {
        this.active = active;
    }

	public boolean isActive() {
		return active;
	}
}
