/*
 * Loads the assessment definitions from the asset jkpg/healthassessment.xml on the first
 * getInstance call and serves them as a list of Assessment objects. getInstance stores the given
 * Context in a static field before the constructor parses the asset with a SAX handler. The
 * handler keeps the Assessment, ParamGroup and ParamItem currently open in three instance fields.
 * startElement creates one and fills it from attributes, and endElement attaches it to its parent,
 * so Param must nest inside ParamGroup inside Assessment.
 */
package cn.lanroren.anyhealthee.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AssessmentModel {
    private static AssessmentModel instance ;
    /**
     * Static and set only by the first getInstance call; contexts passed to later calls are
     * ignored.
     */
    private static Context context ;
    /**
     * Static list filled by parsing; it stays null until the first getInstance call, so clear and
     * getItems need that call first.
     */
    private static List<Assessment> dataItems ;
    private Assessment currentDataItem = null ;
    private ParamGroup currentGroup = null ;
    private ParamItem  currentParam = null ;
    
    private  AssessmentModel() {
        // The list must exist before parseAssessments runs, since that method starts by clearing
        // it.
        dataItems = new ArrayList<Assessment>();
        // 加载Assessment列表
        parseAssessments() ;
    }

    private void parseAssessments() {
    	clear() ;
    	// 初始化XML Handler
    	AssessmentXmlHandler xmlHandler = new AssessmentXmlHandler() ;
    	// 获取Asset Manager
    	AssetManager assetManager = context.getResources().getAssets();
    	// 创建SAXParserFactory	
        SAXParserFactory factory = SAXParserFactory.newInstance() ;
        SAXParser parser ;
        // A ParserConfigurationException, SAXException or IOException is printed and swallowed,
        // leaving dataItems with only the assessments whose end tag was reached before the
        // failure.
        try {
        	InputStream inputStream = null ;
        	parser = factory.newSAXParser() ;
        	// 打开healthassessment.xml文件
        	inputStream = assetManager.open("jkpg/healthassessment.xml") ;
        	// 用parse方法解析
        	try {
        		parser.parse(inputStream, xmlHandler) ;
        	} finally {
        		// Closing in finally releases the asset stream even when parsing throws.
        		inputStream.close() ;
        	}
        } catch( ParserConfigurationException e) {
        	e.printStackTrace() ;
        } catch (SAXException e) {
        	e.printStackTrace() ;
        } catch (IOException e) {
        	e.printStackTrace() ;
        }
    }
 
    public static void clear() {
        dataItems.clear();
    }
 
    public static AssessmentModel getInstance(Context context) {
        if (instance == null) {
    		AssessmentModel.context = context ;
            instance = new AssessmentModel();
        }
        return instance;
    }
 
    public static List<Assessment> getItems() {
        return dataItems;
    }
 
    public void addDataItem(Assessment dataItem) {
        if (dataItems != null) {
            dataItems.add(dataItem);
        }
    }
    
    /**
     * Returns the first assessment with the given category, so pglb 3 finds the entry parsed from
     * pglb="3"; returns null when nothing matches or the list is empty.
     */
    public Assessment getDataItem(int pglb) {
        Assessment item = null ;
        if (dataItems != null && dataItems.size()>0) {
        	for(int i=0;i<dataItems.size();i++) {
        		item = dataItems.get(i) ;
        		if (item.getPglb()==pglb) {
        			return item ;
        		}
        	}
        }
        return null ;
    }
    

    private class AssessmentXmlHandler extends DefaultHandler {

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
		    super.endElement(uri, localName, qName);
		    // Trace: <Assessment pglb="3"><ParamGroup sjlx="1"><Param/></ParamGroup></Assessment>
		    // adds the Param to the group, then the group to the assessment, then the assessment
		    // to dataItems.
		    if (localName.equals("Assessment")) {
		    	// 完成一个Assessment项，添加到Assessment列表中
		    	addDataItem(currentDataItem) ;
		    } else if (localName.equals("ParamGroup")) {
		    	// 完成一个分组，添加到Assessment中
		    	currentDataItem.addDataItem(currentGroup) ;
		    } else if (localName.equals("Param")) {
		        // 完成一个评估项，添加到分组项列表中
		        currentGroup.addDataItem(currentParam) ;
		    }
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			// 开始一个新的元素节点
			if(localName.equals("Assessment")) {
				currentDataItem = new Assessment() ;
				currentDataItem.setName(attributes.getValue("name")) ;
				// pglb and, below, sjlx must be integer strings; Integer.parseInt throws
				// NumberFormatException otherwise, an unchecked exception outside the three types
				// parseAssessments catches.
				currentDataItem.setPglb(Integer.parseInt(attributes.getValue("pglb")));
				currentDataItem.setHelpFile(attributes.getValue("helpfile")) ;
			} else if (localName.equals("ParamGroup")) {
				currentGroup = new ParamGroup() ;
				currentGroup.setName(attributes.getValue("name")) ;
				currentGroup.setSjlx(Integer.parseInt(attributes.getValue("sjlx")));
				currentGroup.setIsWhole(attributes.getValue("isWhole"));
				currentGroup.setTypeName(attributes.getValue("typeName"));
			} else if (localName.equals("Param")) {
				// 初始化评估项目
				currentParam = new ParamItem() ;
				currentParam.setName(attributes.getValue("name")) ;
				currentParam.setUnit(attributes.getValue("unit")) ;
				currentParam.setCodeType(attributes.getValue("codeType")) ;
				currentParam.setCodeName(attributes.getValue("codeName")) ;
				// 设置代码值
				if (!TextUtils.isEmpty(attributes.getValue("codeValue"))) {
					currentParam.setCodeValue(Integer.parseInt(attributes.getValue("codeValue"))) ;
				}
				currentParam.setFiled(attributes.getValue("filed")) ;
				currentParam.setIcon(attributes.getValue("icon"));
			} 
		}
    }
}
