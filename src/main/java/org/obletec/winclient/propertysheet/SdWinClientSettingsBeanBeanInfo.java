package org.obletec.winclient.propertysheet;

import com.l2fprod.common.beans.BaseBeanInfo;
import com.l2fprod.common.beans.ExtendedPropertyDescriptor;
import com.l2fprod.common.beans.editor.DirectoryPropertyEditor;

import java.beans.IntrospectionException;

/**
 * These categories and display names become the ini sections and keys that SdWinClientSettings
 * reads and writes.
 */
public class SdWinClientSettingsBeanBeanInfo extends BaseBeanInfo
{

	public SdWinClientSettingsBeanBeanInfo() throws IntrospectionException
	{
		super(SdWinClientSettingsBean.class);
		// "webServerUrl" property
		// addProperty would ask java.beans.Introspector, which finds this class by its name and
		// builds it again without end, so the descriptors are made directly.
		ExtendedPropertyDescriptor webServer = (ExtendedPropertyDescriptor) this.addPropertyDescriptor(new ExtendedPropertyDescriptor("webServerUrl", SdWinClientSettingsBean.class));
		webServer.setCategory("Client");
		webServer.setDisplayName("Web Server");
		// "wordTemplateDir" property
		ExtendedPropertyDescriptor wordTemplDir = (ExtendedPropertyDescriptor) this.addPropertyDescriptor(new ExtendedPropertyDescriptor("wordTemplateDir", SdWinClientSettingsBean.class));
		wordTemplDir.setCategory("Client");
		wordTemplDir.setDisplayName("Word Template Directory");
		// Edits the value with a directory chooser, so the stored value is always a File.
		wordTemplDir.setPropertyEditorClass(DirectoryPropertyEditor.class);
	}
}
