/*
 * Models one assessment: an int category, a name, a help-file reference and an ordered list of
 * ParamGroup entries that AssessmentModel's XML handler appends to as each group closes.
 */
package cn.lanroren.anyhealthee.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Assessment implements Serializable {
 
    private int pglb ; //评估类别
    private String name ;// 评估名称
    private String helpFile; //帮助文档
    private List<ParamGroup> items = new ArrayList<ParamGroup>();

    public Assessment() {
    	
    }
 
    /**
     * Appends in call order; if setItems has replaced the list with null, the group is dropped
     * without any error.
     */
    public void addDataItem(ParamGroup dataItem) {
        if (this.items != null ) {
        	this.items.add(dataItem) ;
        }
    }
    
    /**
     * Linear search that returns the first group whose name equals the argument, or null if none
     * does; every stored group must have a non-null name, because getName() is dereferenced.
     */
    public ParamGroup getDataItem(String name) {
        ParamGroup item = null ;
        if (this.items != null && this.items.size()>0) {
        	for(int i=0;i<this.items.size();i++) {
        		item = this.items.get(i) ;
        		if (item.getName().equals(name)) {
        			return item ;
        		}
        	}
        }
  
        return null ;
    }

	public String getHelpFile() {
		return helpFile;
	}

	public List<ParamGroup> getItems() {
		return items;
	}

    public String getName() {
		return name;
	}

	public int getPglb() {
		return pglb;
	}

	public void setHelpFile(String helpFile) {
		this.helpFile = helpFile;
	}

	public void setItems(List<ParamGroup> items) {
		this.items = items;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPglb(int pglb) {
		this.pglb = pglb;
	}
    
    
}
