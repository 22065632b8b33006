/*
 * Holds two client settings, a web server URL and a Word template directory, as a plain bean whose
 * equals and hashCode both use the two fields and treat null values as equal to each other.
 */
package org.obletec.winclient.propertysheet;

import java.io.File;

public class SdWinClientSettingsBean
{

	private String webServerUrl;
	private File wordTemplateDir;

	/**
	 * @return the webServerUrl
	 */
	public String getWebServerUrl()
	{
		return webServerUrl;
	}

	/**
	 * @param webServerUrl the webServerUrl to set
	 */
	public void setWebServerUrl(String webServerUrl)
	{
		this.webServerUrl = webServerUrl;
	}

	/**
	 * @return the wordTemplateDir
	 */
	public File getWordTemplateDir()
	{
		return wordTemplateDir;
	}

	/**
	 * @param wordTemplateDir the wordTemplateDir to set
	 */
	public void setWordTemplateDir(File wordTemplateDir)
	{
		this.wordTemplateDir = wordTemplateDir;
	}

	/**
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		// Comparing exact classes means a subclass instance never equals this one.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		final SdWinClientSettingsBean other = (SdWinClientSettingsBean) obj;
		// The reference check passes when both are null; if only this side is null, the equals
		// call is skipped and the method returns false.
		if (this.webServerUrl != other.webServerUrl && (this.webServerUrl == null || !this.webServerUrl.equals(other.webServerUrl)))
		{
			return false;
		}
		if (this.wordTemplateDir != other.wordTemplateDir && (this.wordTemplateDir == null || !this.wordTemplateDir.equals(other.wordTemplateDir)))
		{
			return false;
		}
		return true;
	}

	/**
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// With both fields null the result is 17 * (17 * 5 + 0) + 0 = 1445.
		int hash = 5;
		hash = 17 * hash + (this.webServerUrl != null ? this.webServerUrl.hashCode() : 0);
		hash = 17 * hash + (this.wordTemplateDir != null ? this.wordTemplateDir.hashCode() : 0);
		return hash;
	}
}
