/*
 * Parses the asset jkda/healthdata.xml with SAX into a static list of SubjectType objects, built
 * once per process. getInstance stores the Context and runs the constructor, which calls
 * loadHealthData; the inner handler then creates a SubjectType on each Type start tag and a
 * Subject on each Subject start tag, attaching each one as its end tag closes. getItems and
 * getDataItem read the finished list.
 */
package cn.lanroren.anyhealthee.model;

import android.content.Context;
import android.content.res.AssetManager;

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

/**
 * 工具类，实现加载健康数据xml文件
 */
public class MeasureModel {

	private static MeasureModel instance;
	private static List<SubjectType> types;
	/**
	 * currentType and currentSubject are the parse cursor shared by the handler callbacks; they
	 * keep pointing at the last started element until the next start tag of the same kind.
	 */
	private SubjectType currentType = null;
	private Subject currentSubject = null;
	private static Context appContext;


	/**
	 * 定义一个sax解析xml的类
	 */
	private class HealthDataHandler extends DefaultHandler {
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			if (localName.equals("Type")) {// type
				addDataItem(currentType);
			} else if (localName.equals("Subject")) {// subject
				// A Subject end tag adds to whichever type was started last, so each Subject must
				// sit inside a Type element; a type is appended to the list only at its own end
				// tag, after all its Subjects.
				currentType.addDataItem(currentSubject);
			} else if (localName.equals("Item")) {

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
			if (localName.equals("Type")) {// type
				currentType = new SubjectType();
				currentType.setName(attributes.getValue("name"));
			} else if (localName.equals("Subject")) {// subject
				currentSubject = new Subject();
				currentSubject.setName(attributes.getValue("name"));
				// sjlx goes through Integer.parseInt, so the attribute must be a decimal int, for
				// example "3" gives 3.
				currentSubject.setSjlx(Integer.parseInt(attributes
						.getValue("sjlx")));
				currentSubject.setIsWhole(attributes.getValue("isWhole"));

			} else if (localName.equals("Item")) {

			}
		}
	}

	private MeasureModel() {
		types = new ArrayList<SubjectType>();
		loadHealthData();
	}

	/**
	 * 解析加载健康数据xml文件
	 */
	private void loadHealthData() {
		this.clear();
		DefaultHandler handle = new HealthDataHandler();
		// 获得assets管理器
		AssetManager mana = appContext.getResources().getAssets();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			SAXParser parser = factory.newSAXParser();
			// Any ParserConfigurationException, SAXException or IOException is only printed, so
			// types keeps whatever was added before the failure and getInstance still returns an
			// instance.
			InputStream in = mana.open("jkda/healthdata.xml");
			parser.parse(in, handle);
			in.close();

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 判断instance是否存在的方法
	 * @param context
	 * @return MeasureModel
	 */
	public static MeasureModel getInstance(Context context) {
		// appContext is set before the constructor runs because loadHealthData reads it; later
		// calls skip this block and return the same instance whatever context they pass.
		if (instance == null) {
			appContext = context;
			instance = new MeasureModel();
		}
		return instance;
	}

	/**
	 * Returns the live static list itself, so caller changes are seen everywhere; it is null
	 * before getInstance first runs.
	 */
	public static List<SubjectType> getItems() {
		return types;
	}

	public void addDataItem(SubjectType subjectType) {
		if (types != null) {
			types.add(subjectType);
		}
	}

	public void clear() {
		types.clear();
	}

	/**
	 * Linear scan returning the first type whose name equals the argument, or null when none
	 * matches or the list is empty.
	 */
	public SubjectType getDataItem(String name) {
		SubjectType item = null;
		if (types != null && types.size() > 0) {
			for (int i = 0; i < types.size(); i++) {
				item = types.get(i);
				if (item.getName().equals(name))
					return item;
			}
		}
		return null;
	}

}
