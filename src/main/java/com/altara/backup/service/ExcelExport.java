/*
 * Writes a string table to a single-sheet Excel file with jxl. It sets column widths first, then
 * writes a bold centred header in row 0 and data from row 1, and finally writes and closes the
 * workbook. Each step reports progress to listeners. Cell failures are reported but do not stop
 * the export, while file-level failures reach actionPerformed, which reports them instead of
 * calling notifyOver.
 */
package com.altara.backup.service;

import java.io.File;
import java.io.IOException;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class ExcelExport extends AbstractProgress {
	private String file;
	private String[][] data;
	
	private String[] header;
	
	private int[] colWidth;
	
	/**
	 * colWidth is indexed by column and may differ in length from header or from the data rows.
	 */
	public ExcelExport(String file,String[][] data, String[] header,int[] colWidth){
		this.file = file;
		this.data = data;
		this.header = header;
		this.colWidth = colWidth;
	}
	
	@Override
	public void actionPerformed() {
		try {
			export();
		} catch (Exception e) {
			notifyException("导出excel异常。", e);
			e.printStackTrace();
		}
	}

	private void export() throws IOException, WriteException {
		notifyProgress("导出excel开始");
		WritableWorkbook book = Workbook.createWorkbook(new File(file));
		notifyProgress("创建excel导出文件");
		WritableSheet sheet = book.createSheet("sheet1", 0);
		
		notifyProgress("设置excel列宽");
		setColWidth(sheet);
		
		//生成表头
		notifyProgress("生成excel表头");
		writeHeader(sheet);
		
		//生成数据
		notifyProgress("生成excel数据");
		writeData(sheet);
		
		notifyProgress("将excel数据写入文件");
		book.write();
		book.close();
		notifyOver("导出excel完毕");
	}

	private void setColWidth(WritableSheet sheet) {
		for (int i = 0; i < colWidth.length; i++) {
			sheet.setColumnView(i, colWidth[i]);
		}
	}

	private void writeHeader(WritableSheet sheet) {
		WritableFont font1 = new WritableFont(WritableFont.TIMES, 13,
		WritableFont.BOLD);

		WritableCellFormat format1 = new WritableCellFormat(font1);
		try {
			// If alignment fails, the header is still written, with the bold font only.
			format1.setAlignment(Alignment.CENTRE);
		} catch (WriteException e) {
			notifyException("生成excel表头异常", e);
			e.printStackTrace();
		}

		int col = 0;
		for (String head : header) {
			Label label = new Label(col++, 0, head, format1);
			addCell(sheet, label);
		}

		// 设置第一行高
		try {
			sheet.setRowView(0, 450);
		} catch (RowsExceededException e) {
			e.printStackTrace();
		}
	}
	
	private void writeData(WritableSheet sheet){
		for (int i = 0; i < data.length; i++) {
			for (int j = 0; j < data[i].length; j++) {
				// Data row i lands in sheet row i + 1, under the header; rows may differ in
				// length, since each is walked to its own end.
				Label label = new Label(j, i + 1, data[i][j]);
				addCell(sheet, label);
			}
		}
	}

	private void addCell(WritableSheet sheet, WritableCell cell) {
		try {
			sheet.addCell(cell);
		} catch (RowsExceededException e) {
			// Exceeding the row limit is only printed, not sent to listeners.
			e.printStackTrace();
		} catch (WriteException e) {
			notifyException("写excel数据异常", e);
			e.printStackTrace();
		}
	}

}
