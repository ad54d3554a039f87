package iaik.esi.sva.validation;

import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * ValidationReport
 * The result of a validation step: status, sub status, message, an attachment and child reports.
 * A new report is SUCCESS / SUCCESS.
 */
public class ValidationReport {

	private final String name;
	
	Status status = Status.SUCCESS;
	
	private SubStatus subStatus = SubStatus.SUCCESS;
	
	private String message;
	
	private String longText;
	
	private Object attachment;
	
	private final List<ValidationReport> reports = new ArrayList<ValidationReport>();
	
	public ValidationReport(String name) {
		this.name = name;
	}
	
	public Status getStatus() {
		return status;
	}
	
	public void setStatus(Status status) {
		this.status = status;
	}
	
	public SubStatus getSubStatus() {
		return subStatus;
	}
	
	public void setSubStatus(SubStatus subStatus) {
		this.subStatus = subStatus;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public Object getAttachment() {
		return attachment;
	}
	
	public void setAttachment(Object attachment) {
		this.attachment = attachment;
	}
	
	public void setLongText(String longText) {
		this.longText = longText;
	}
	
	/**
	 * Appends a child report; no status changes.
	 */
	public void addReport(ValidationReport report) {
		reports.add(report);
	}
	
	/**
	 * @return the first report of that name below this one, depth first, or null
	 */
	public ValidationReport getSpecificResult(String name) {
		for (ValidationReport report : reports) {
			if (report.name.equals(name)) {
				return report;
			}
			ValidationReport found = report.getSpecificResult(name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
	
	/**
	 * @return the report tree, one report a line, children indented
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		append(sb, "");
		return sb.toString();
	}
	
	private void append(StringBuilder sb, String indent) {
		sb.append(indent).append(name).append(": ").append(status).append(" / ").append(subStatus);
		if (message != null) {
			sb.append(" - ").append(message);
		}
		if (attachment != null) {
			sb.append(" [").append(attachment).append(']');
		}
		sb.append(System.lineSeparator());
		for (ValidationReport report : reports) {
			report.append(sb, indent + "  ");
		}
	}
}
