package org.obletec.winclient.propertysheet;

import java.beans.BeanInfo;

/**
 * The library's resolver only knows BeanInfos registered with it, so this one first looks for a
 * class named after the bean plus "BeanInfo", e.g. SdWinClientSettingsBeanBeanInfo.
 */
public class DefaultBeanInfoResolver extends com.l2fprod.common.beans.DefaultBeanInfoResolver
{

	@Override
	public BeanInfo getBeanInfo(Class<?> clazz)
	{
		try
		{
			return (BeanInfo) Class.forName(clazz.getName() + "BeanInfo").newInstance();
		}
		catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex)
		{
			return super.getBeanInfo(clazz);
		}
	}
}
