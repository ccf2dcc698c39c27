/*
 * Carries a single user name as a ksoap2 serializable object. It can be filled from a parsed
 * SoapObject or through index 0 of setProperty, and it reports that name as the one string
 * property "name" when an envelope writes it.
 */
package com.lanvino.common.util.genband.pwa;

import java.util.Hashtable;

import org2.ksoap2.serialization.KvmSerializable;
import org2.ksoap2.serialization.PropertyInfo;
import org2.ksoap2.serialization.SoapObject;
import org2.ksoap2.serialization.SoapPrimitive;

public class PresenceAuthorizationUserDO implements KvmSerializable {
	
	public String name;	
	
	public PresenceAuthorizationUserDO() 
	{
		
	}
	
	/**
	 * Reads "name" when it arrives as a SoapPrimitive, taking its text, or as a plain String; a
	 * null object, a missing property or any other type leaves name null.
	 */
	public PresenceAuthorizationUserDO(SoapObject s) 
	{
		if (s == null) return;
		
		if (s.hasProperty("name")) 
		{
			Object obj = s.getProperty("name");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) 
			{
				SoapPrimitive primitive =(SoapPrimitive) obj;
				name = primitive.toString();
			}
			else if (obj != null && obj instanceof String)
			{
				name = (String) obj;
			}
		}
	}

	@Override
	public Object getProperty(int index) 
	{
		switch(index)
		{
		case 0:
			return name;
		default:
			return null;
		}
	}

	@Override
	public int getPropertyCount() 
	{
		return 1;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) 
	{
		switch(index)
		{
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "name";
			break;
		default:
			break;
		}
	}

	@Override
	public void setProperty(int index, Object value) 
	{
		switch(index)
		{
		case 0:
			// The cast accepts only a String or null; other indexes are ignored.
			name = (String) value;
			break;
		default:
			break;
		}				
	}	
}
