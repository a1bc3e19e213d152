/*
 * Holds a named rule with instruction text and a usage start and end, all as strings in a mutable
 * bean.
 */
package cn.lanroren.anyhealthee.model;

public class PointsRuleItem {
	private String name;
	private String rule;
	private String instruction;
	/**
	 * usageStart (getsYHKS) and usageEnd (getsYHJS) are raw strings; nothing parses them or checks
	 * that start comes before end.
	 */
	private String usageStart;
	private String usageEnd;
	public String getsGZSM() {
		return rule;
	}
	public String getsJFMC() {
		return name;
	}
	public String getsYHJS() {
		return usageEnd;
	}
	public String getsYHKS() {
		return usageStart;
	}
	public String getsYHSM() {
		return instruction;
	}
	public void setsGZSM(String rule) {
		this.rule = rule;
	}
	public void setsJFMC(String name) {
		this.name = name;
	}
	public void setsYHJS(String usageEnd) {
		this.usageEnd = usageEnd;
	}
	public void setsYHKS(String usageStart) {
		this.usageStart = usageStart;
	}
	public void setsYHSM(String instruction) {
		this.instruction = instruction;
	}
	
	
}
