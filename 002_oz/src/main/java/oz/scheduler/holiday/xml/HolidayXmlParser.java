/*
 * Moves holiday definitions between an XML file and two OZMap collections: single holiday items
 * keyed by name, and groups keyed by name that list item names. load first makes sure the file
 * exists through makeXml, then parses it with external DTD and entity loading turned off. It fills
 * the item map completely before reading any group, because every group ITEM ref is checked
 * against the items already stored. Any failure empties both maps and rethrows as
 * SchedulerException. save builds a whole new document from the two maps and overwrites the file.
 */
package oz.scheduler.holiday.xml;

import java.io.FileOutputStream;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oz.scheduler.SchedulerException;
import oz.scheduler.holiday.TaskHolidayGroup;
import oz.scheduler.holiday.TaskHolidayInfo;
import oz.util.OZMap;

/**
 * Xml Parser for Task Exclude Date File(db for task holiday).
 */
public class HolidayXmlParser extends HolidayXmlBase
{
  /**
   * @see oz.scheduler.holiday.xml.HolidayXmlBase#load(oz.util.OZMap, oz.util.OZMap, java.lang.String)
   */
  @Override
  public void load(OZMap taskHolidayList,OZMap groupHolidayList, String xmlPath) throws SchedulerException
  {
    DocumentBuilder parser = null;
    org.apache.xerces.jaxp.DocumentBuilderFactoryImpl factory=null;
    try {
      //====================================
      // Load XML
      //====================================
      makeXml(xmlPath);
      
      // Creates the Xerces factory class directly; the load-external-dtd attribute set below is a
      // Xerces-specific setting.
      factory = new org.apache.xerces.jaxp.DocumentBuilderFactoryImpl();
      factory.setValidating(false);
      factory.setNamespaceAware(true);
      
      // Even a non-validating parse can fetch an external DTD, and this attribute stops that; the
      // two features that follow stop expansion of external general and parameter entities.
      factory.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd", new Boolean(
          false));
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser = factory.newDocumentBuilder();

      Document xmlDoc = parser.parse(xmlPath );
      Element taskList= xmlDoc.getDocumentElement();
      
      
      // getElementsByTagName matches descendants at any depth in document order, not only direct
      // children of the root.
      NodeList elementList = taskList.getElementsByTagName("TASK-HOLIDAY");
      
      Element holidayInfoElement = null;
      TaskHolidayInfo taskHolidayInfo=null;
      String taskHolidayName="";
      int start=0;
      int end=0;
      
      for (int i = 0; i < elementList.getLength(); i++) {
        holidayInfoElement = (Element) elementList.item(i);
        // DOM returns an empty string for a missing attribute, so two unnamed items collide under
        // the same empty key and are caught by the duplicate check below.
        taskHolidayName=holidayInfoElement.getAttribute("name");
        taskHolidayInfo=new TaskHolidayInfo(taskHolidayName);
        // A repeated item name, or an item name already used by a group, aborts the whole load.
        // The group map is only non-empty here if the caller passed one in that way.
        if(taskHolidayList.containsKey(taskHolidayName))
          throw new Exception(taskHolidayName+" item already exists");
        if(groupHolidayList.containsKey(taskHolidayName))
          throw new Exception("HolidayTask name must not be same with HoliydayGroup [ "+taskHolidayName+"]");
        
        taskHolidayInfo.setBaseDay(holidayInfoElement.getAttribute("baseday"));
        taskHolidayInfo.setType(holidayInfoElement.getAttribute("type"));
        
        String startText=holidayInfoElement.getAttribute("start");
        // A missing or empty start defaults to 0. For example, start="3" parses as 3, while
        // start="x" throws a SchedulerException that the outer handler catches and wraps again.
        if(startText==null || startText.length()==0) startText="0";
        try{
          start=Integer.parseInt(startText);
        }catch(NumberFormatException ne)
        {
          throw new SchedulerException("start value must be integer. ["+taskHolidayName+"]");
        }
        taskHolidayInfo.setStart(start);
        
        String endText=holidayInfoElement.getAttribute("end");
        // end follows the same rule as start: empty means 0, and non-numeric text aborts the load.
        if(endText==null || endText.length()==0) endText="0";        
        try{
          end=Integer.parseInt(endText);
        }catch(NumberFormatException ne)
        {
          throw new SchedulerException("end value must be integer. ["+taskHolidayName+"]");
        }
        taskHolidayInfo.setEnd(end);
        
        taskHolidayList.put(taskHolidayInfo.getName(),taskHolidayInfo);
      }
      holidayInfoElement = null;
      // Because every TASK-HOLIDAY element is stored before any group is read, a group may appear
      // in the file ahead of the items it refers to.
      NodeList groupList = taskList.getElementsByTagName("TASK-HOLIDAYGROUP");
      Element groupHolidayElement = null;
      TaskHolidayGroup groupHolidayInfo=null;
      String groupHolidayName="";
      
      for(int g=0;g<groupList.getLength();g++)
      {
        groupHolidayElement=(Element)groupList.item(g);
        groupHolidayName=groupHolidayElement.getAttribute("name");
        groupHolidayInfo=new TaskHolidayGroup(groupHolidayName);
        //예외확인
        if(groupHolidayList.containsKey(groupHolidayName))
          throw new Exception(groupHolidayName+" group already exists");
        if(taskHolidayList.containsKey(groupHolidayName))
          throw new Exception("HolidayGroup name must not be same with HoliydayItem [ "+groupHolidayName+"]");
        
        // The ITEM lookup is also descendant-wide, but it is limited to this group element.
        NodeList items = groupHolidayElement.getElementsByTagName("ITEM");
        Element item = null;
        String ref="";
        for(int ee=0;ee<items.getLength();ee++)
        {
          item=(Element)items.item(ee);
          ref=item.getAttribute("ref");
          // Each ref must name an item loaded above; one unknown ref fails the entire load, not
          // just this group.
          if(!taskHolidayList.containsKey(ref))
            throw new Exception("HolidayGroup'ref Item is not exists ["+ref+"]");
          groupHolidayInfo.addItem(ref);
        }
        groupHolidayList.put(groupHolidayName,groupHolidayInfo);
      }
      groupHolidayElement=null;
      
    } catch (Exception e)
    {
      // Clearing both maps throws away everything loaded before the error, including any entries
      // the caller had already put in the maps.
      taskHolidayList.clear();
      groupHolidayList.clear();
      throw new SchedulerException("Error Occured. holiday function is not used : "+e.getMessage(),e);
    }finally{
      parser=null;
      factory=null;
    }
    
    // This debug dump of both maps runs only after a load that succeeded.
    Iterator it=null;
    it=taskHolidayList.keys();
    while(it.hasNext())
    {
      TaskHolidayInfo taskHolidayInfo=(TaskHolidayInfo)taskHolidayList.get((String)it.next());
      cat.debug("TaskHoliday="+taskHolidayInfo.toString());
    }
    it=groupHolidayList.keys();
    while(it.hasNext())
    {
      TaskHolidayGroup groupHolidayInfo=(TaskHolidayGroup)groupHolidayList.get((String)it.next());
      cat.debug("TaskHolidayGroup="+groupHolidayInfo.toString());
    }
  }

  /**
   * @see oz.scheduler.holiday.xml.HolidayXmlBase#save(oz.util.OZMap, oz.util.OZMap, java.lang.String)
   */
  @Override
  public void save(OZMap taskHolidayList,OZMap groupHolidayList, String xmlPath) throws SchedulerException
  {
    TaskHolidayInfo tInfo=null;
    TaskHolidayGroup taskHolidayGroup=null;
    Document xmldoc=null;
    DocumentBuilderFactory factory=null;
    Iterator ki=null;
    try {
      
      // The plain JAXP factory is enough here because the builder only creates a new document and
      // parses nothing.
      factory = DocumentBuilderFactory.newInstance();
      xmldoc = factory.newDocumentBuilder().newDocument();
      ki=taskHolidayList.keys();
      Element taskRoot=null;
      Element elementTask=null;
      Element elementGroup=null;
      Element elementItem=null;
      
      // Items are written first, then groups. Each group's names become ITEM children carrying a
      // ref attribute.
      taskRoot=xmldoc.createElement("TASK-HOLIDAY-ROOT");
      
      while(ki.hasNext())
      {
        elementTask=xmldoc.createElement("TASK-HOLIDAY");
        tInfo=(TaskHolidayInfo)taskHolidayList.get((String)ki.next());
        elementTask.setAttribute("name", tInfo.getName());
        elementTask.setAttribute("baseday", tInfo.getBaseDay());
        elementTask.setAttribute("type", tInfo.getType());
        // start and end are written as decimal text, which load reads back with Integer.parseInt.
        elementTask.setAttribute("start", String.valueOf(tInfo.getStart()));
        elementTask.setAttribute("end", String.valueOf(tInfo.getEnd()));
        taskRoot.appendChild(elementTask);    
      }
      String[] gitems=null;
      int i=0;
      ki=groupHolidayList.keys();
      while(ki.hasNext())
      {
        elementGroup=xmldoc.createElement("TASK-HOLIDAYGROUP");
        taskHolidayGroup=(TaskHolidayGroup)groupHolidayList.get((String)ki.next());
        elementGroup.setAttribute("name",taskHolidayGroup.getName());
        gitems=taskHolidayGroup.getItems();
        
        for(i=0;i<gitems.length;i++)
        {
          elementItem=xmldoc.createElement("ITEM");
          elementItem.setAttribute("ref", gitems[i]);
          elementGroup.appendChild(elementItem);
        }
        taskRoot.appendChild(elementGroup);
      }
      // The root is attached only after all its children are built.
      xmldoc.appendChild(taskRoot);
      
      
      // The Xerces serializer writes indented UTF-8. FileOutputStream truncates any existing file
      // at xmlPath.
      OutputFormat format = new OutputFormat(xmldoc);
      format.setEncoding("UTF-8"); 
      format.setIndenting(true);
      XMLSerializer serializer = new XMLSerializer(
          new FileOutputStream(xmlPath), format);

      serializer.serialize(xmldoc);

    } catch (Exception e)
    {
      // The logged entry keeps the cause, but the SchedulerException thrown to the caller carries
      // only the message.
      cat.error("Error Occured for saving TaskHoliday.xml : "+e.getMessage(),e);
      throw new SchedulerException("Error Occured for saving TaskHoliday.xml : "+e.getMessage());
    }finally{
      tInfo=null;
      taskHolidayGroup=null;
      ki=null;
      xmldoc=null;
      factory=null; 
    }
  }

}
