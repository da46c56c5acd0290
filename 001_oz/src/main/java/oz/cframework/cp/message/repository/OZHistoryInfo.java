/*
 * Holds one version-history entry of a repository item (path, version number, check-in user,
 * update time and comment) and moves it through a CJOZAttributeList stream. read and write use the
 * keys f, v, u and d. readEx uses longer keys, formats the time through OZ.formatTimestamp and
 * also fills the comment.
 */
package oz.cframework.cp.message.repository;

import app.core.BarcodeException;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import app.core.OZ;
import game.client.util.CJOZAttributeList;

/**
 * this class including version infomation<br>
 */
public class OZHistoryInfo
{

	protected String	m_strFullPath;
	protected int				m_nVersion;
	protected String			m_strUpdateTime;
	protected String			m_strCheckInUserName;
	protected String			m_strComment;

	/**
	 * Sets nothing, so the strings start null and the version 0 until a setter or read fills them.
	 */
	public OZHistoryInfo()
	{

	}

	public void setHistoryItemPath(String strFullPath)
	{
		m_strFullPath = strFullPath;
	}

	public String getHistoryItemPath()
	{
		return m_strFullPath;
	}

	public void setHistoryItemVersion(int nVer)
	{
		m_nVersion = nVer;
	}

	public int getHistoryItemVersion()
	{
		return m_nVersion;
	}

	public void setHistoryDate(String strDate)
	{
		m_strUpdateTime = strDate;
	}

	public String getHistoryDate()
	{
		return m_strUpdateTime;
	}

	public void setHChkInUser(String strUser)
	{
		m_strCheckInUserName = strUser;
	}

	public String getHChkInUser()
	{
		return m_strCheckInUserName;
	}
	
	public String GetComment()
	{
		return m_strComment;
	}
	
	public void read(CJDataInputStream s)
	{
		CJOZAttributeList attrs = new CJOZAttributeList();
		try
		{
			attrs.read(s);
		} 
		catch (Exception e)
		{
			throw new BarcodeException(e);
		}

		// read does not touch the comment, so it keeps its earlier value, which is null on a new
		// object.
		m_strFullPath = attrs.get("f");
		m_nVersion = OZ.parseIntLenient(attrs.get("v"));
		m_strCheckInUserName = attrs.get("u");
		m_strUpdateTime = attrs.get("d");
	}
	
	public void readEx(CJDataInputStream s)
	{
		CJOZAttributeList attrs = new CJOZAttributeList();
		try
		{
			attrs.read(s);
		} 
		catch (Exception e)
		{
			throw new BarcodeException(e);
		}

		m_strFullPath = attrs.get("iID");
		m_nVersion = OZ.parseIntLenient(attrs.get("version"));
		m_strCheckInUserName = attrs.get("checkInUser");
		
		// Only readEx converts the time field; read and write store it as the raw string.
		m_strUpdateTime =  OZ.formatTimestamp(attrs.get("time"));
		m_strComment = attrs.get("comment");
	}

	// write the data to stream
	public void write(CJDataOutputStream s)
	{
		// The comment is not written, so an entry filled by readEx loses its comment after a write
		// and read.
		CJOZAttributeList attrs = new CJOZAttributeList();
		//OZHistoryInfo 데이터를 CJOZAttributeList로 저장
		attrs.put("f", m_strFullPath);
		attrs.put("v", String.valueOf(m_nVersion));
		attrs.put("u", m_strCheckInUserName);
		attrs.put("d", m_strUpdateTime);
		try
		{
			attrs.write(s);
		} 
		catch (Exception e)
		{
			throw new BarcodeException(e);
		}
	}

	public void _printOut()
	{
		// Dumps the path, version and update time only, leaving out the user and the comment.
		OZ.debugPrintf("+++++Dumping  History Infomation+++++\n", new Object[0]);
		OZ.debugPrintf("full_path ::    %s\n", new Object[] { m_strFullPath });
		OZ.debugPrintf("version ::    %d\n", new Object[] { Integer.valueOf(m_nVersion) });
		OZ.debugPrintf("update_time ::    %s\n", new Object[] { m_strUpdateTime });
		OZ.debugPrintf("\n", new Object[0]);
	}
}
