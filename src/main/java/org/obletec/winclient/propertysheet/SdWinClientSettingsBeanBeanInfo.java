package org.obletec.winclient.propertysheet;

import com.l2fprod.common.beans.BaseBeanInfo;
import com.l2fprod.common.beans.ExtendedPropertyDescriptor;
import com.l2fprod.common.beans.editor.DirectoryPropertyEditor;

/**
 * These categories and display names become the ini sections and keys that SdWinClientSettings
 * reads and writes.
 */
public class SdWinClientSettingsBeanBeanInfo extends BaseBeanInfo
{

	public SdWinClientSettingsBeanBeanInfo()
	{
		super(SdWinClientSettingsBean.class);
		// "webServerUrl" property
		this.addProperty("webServerUrl").setCategory("Client").setDisplayName("Web Server");
		// "wordTemplateDir" property
		ExtendedPropertyDescriptor wordTemplDir = this.addProperty("wordTemplateDir");
		wordTemplDir.setCategory("Client");
		wordTemplDir.setDisplayName("Word Template Directory");
		// Edits the value with a directory chooser, so the stored value is always a File.
		wordTemplDir.setPropertyEditorClass(DirectoryPropertyEditor.class);
	}
}
