/*
 * Lets a user filter, view, export and delete system log records. initData fills the user and
 * log-type combo boxes, each headed by an "all" entry that the actions turn into a null filter.
 * doQuery and doClear pass the user, the type and the two chosen dates to DB, and doQuery loads
 * the results into a read-only six-column table. doExport writes whatever the table currently
 * holds to an Excel file through ExcelExport, with this dialog registered as its ProgressListener
 * to report success or failure. Each action also records an audit entry for the logged-on user.
 */
package com.altara.backup.ui;

import com.altara.backup.constant.ImageIconConstants;
import com.altara.backup.constant.SystemConstants;
import com.altara.backup.db.DB;
import com.altara.backup.entity.SysLog;
import com.altara.backup.entity.User;
import com.altara.backup.service.ExcelExport;
import com.altara.backup.service.LogManager;
import com.altara.backup.service.Progress;
import com.altara.backup.service.ProgressListener;
import com.altara.util.DateChooser;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
public class SysLogDialog extends JDialog implements ProgressListener{
	
	/**
	 * Used by doQuery to format each record's time to the second, year first.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private final JPanel contentPanel = new JPanel();
	/**
	 * dc1 and dc2 bound the date range passed to both the query and the delete.
	 */
	private DateChooser dc1;
	private DateChooser dc2;
	private JTable logTable;
	/**
	 * Filled by initData; the first entry stands for no type filter.
	 */
	private JComboBox logTypeComboBox;
	private JComboBox userComboBox;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			SysLogDialog dialog = new SysLogDialog(null);
			dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends to the existing models, so calling it twice duplicates every entry. Types follow the
	 * key order of SysLog.descTypeMap, and users follow the order DB returns.
	 */
	public void initData(){
		DefaultComboBoxModel dm = (DefaultComboBoxModel)logTypeComboBox.getModel();
		Iterator<String> it = SysLog.descTypeMap.keySet().iterator();
		dm.addElement("全部日志");
		while(it.hasNext()){
			dm.addElement(it.next());
		}
		
		dm = (DefaultComboBoxModel)userComboBox.getModel();
		dm.addElement("全部用户");
		List<User> users = DB.getAllUsers();
		for(User u : users){
			dm.addElement(u.getUserName());
		}
	}
	
	@Override
	public void over(String desc) {
		JOptionPane.showMessageDialog(this,"导出成功." + desc);
	}

	@Override
	public void progress(String desc) {
		// Progress steps only go to the debug log and are not shown to the user.
		LogManager.getInstance().debug(getClass(), "生成excel进度："+desc);
	}

	@Override
	public void exception(String desc, Exception e) {
		// Shows the failure message with desc appended.
		JOptionPane.showMessageDialog(this,"导出失败。" + desc);
	}
	
	public void doQuery(){
		// The audit entry is written before the filters are read and the query runs.
		LogManager.getInstance().info(getClass(), "用户 "+SystemConstants.logonUser.getUserName() + " 查询了日志");
		LogManager.getInstance().sysLog("日志管理", new Date(), SystemConstants.logonUser.getUserName(), "查询了日志" );
		
		String desc = (String)logTypeComboBox.getSelectedItem();
		SysLog.LogType lt = null;
		// The "all" entry maps to a null type, meaning no type filter; any other text is looked up
		// in descTypeMap.
		if(! desc.equals("全部日志")){
			lt = SysLog.descTypeMap.get(desc);
		}
		
		String userName = (String)userComboBox.getSelectedItem();
		if(userName.equals("全部用户")){
			userName = null;
		}
		
		DefaultTableModel tm = (DefaultTableModel)logTable.getModel();
		// Old rows are dropped first; setRowCount then creates one empty row per record. For
		// example, 3 records give rows 0 to 2, numbered 1 to 3 in column 0.
		tm.setRowCount(0);
		List<SysLog> logs = DB.getSysLog(userName,lt, dc1.getDate(), dc2.getDate());
		tm.setRowCount(logs.size());
		for(int i = 0;i < logs.size();i++){
			SysLog sl = logs.get(i);
			tm.setValueAt(i + 1, i, 0);
			// typeDescMap turns the stored type back into the description the combo box shows.
			tm.setValueAt(SysLog.typeDescMap.get(sl.getType()), i, 1);
			tm.setValueAt(sl.getName(), i, 2);
			tm.setValueAt(sdf.format(sl.getTime()), i, 3);
			tm.setValueAt(sl.getUser(), i, 4);
			tm.setValueAt(sl.getInfo(), i, 5);
		}
	}
	
	public void doExport(){
		// The chooser opens at c:/ and lists only .xls and .xlsx files, but any name can still be
		// typed.
		JFileChooser jfc=new JFileChooser("c:/");

		jfc.setFileFilter(new FileNameExtensionFilter("Excel文件",
                 "xls","xlsx")); 
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int returnVal = jfc.showOpenDialog(this);
         
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
        	String path = jfc.getSelectedFile().getAbsolutePath();
        	// A name without an Excel extension gets .xls appended: report becomes report.xls,
        	// while report.xlsx is kept as is.
        	if(! (path.endsWith(".xls") || path.endsWith(".xlsx"))){
        		path += ".xls";
        	}
        	
        	DefaultTableModel tm = (DefaultTableModel)logTable.getModel();
        	// Widths and header follow the table's six columns in order.
        	int[] colWidth = new int[]{5,10,10,15,10,20};
        	String[] header = new String[]{"序号","类型","标题","时间","操作人","内容"};
        	// Copies the rows currently displayed rather than running a fresh query, converting
        	// each cell to text; an empty table gives a header-only export.
        	String[][] data = new String[tm.getRowCount()][];
        	for(int i = 0;i < tm.getRowCount();i++){
        		data[i] = new String[]{
        				tm.getValueAt(i, 0).toString(),
        				tm.getValueAt(i, 1).toString(),
        				tm.getValueAt(i, 2).toString(),
        				tm.getValueAt(i, 3).toString(),
        				tm.getValueAt(i, 4).toString(),
        				tm.getValueAt(i, 5).toString()
        				};
        	}
        	// This dialog is registered before actionPerformed so that over, progress and
        	// exception receive the export's callbacks.
        	Progress ee = new ExcelExport(path, data, header, colWidth);
        	ee.addProgressListener(this);
        	ee.actionPerformed();
        	
        	// Written once actionPerformed returns, with the final path including any appended
        	// extension.
        	LogManager.getInstance().info(getClass(), "用户 "+SystemConstants.logonUser.getUserName() + " 导出日志到:"+path);
    		LogManager.getInstance().sysLog("日志管理", new Date(), SystemConstants.logonUser.getUserName(), "导出日志到:"+path );
    		
        }
	}
	
	public void doClear(){
		// The default dialog offers yes/no/cancel, and only "yes" proceeds.
		if(JOptionPane.showConfirmDialog(this, "确定要根据时间段删除日志吗?") == JOptionPane.YES_OPTION){
			String desc = (String)logTypeComboBox.getSelectedItem();
			SysLog.LogType lt = null;
			if(! desc.equals("全部日志")){
				lt = SysLog.descTypeMap.get(desc);
			}
			
			String userName = (String)userComboBox.getSelectedItem();
			if(userName.equals("全部用户")){
				userName = null;
			}
			
			// Deletes by the current filter selections, not by the rows shown in the table; cnt is
			// the count DB reports as removed.
			int cnt = DB.clearSysLog(userName,lt, dc1.getDate(), dc2.getDate());
			LogManager.getInstance().info(getClass(), "用户 "+SystemConstants.logonUser.getUserName() + " 删除了日志"+ cnt+"条." 
										+ "时间=" + dc1.getDate() + "-->" + dc2.getDate());
			LogManager.getInstance().sysLog("日志管理", new Date(), SystemConstants.logonUser.getUserName(), "删除了日志"+cnt+"条" );
			
			JOptionPane.showMessageDialog(this,"删除完毕，本次删除日志" + cnt + "条");
			
			DefaultTableModel tm = (DefaultTableModel)logTable.getModel();
			// The table is emptied rather than re-queried, so a new query is needed to see the
			// remaining records.
			tm.setRowCount(0);
		
		}
	}
	
	/**
	 * Create the dialog.
	 */
	public SysLogDialog(Window parent) {
		super(parent);
		setIconImage(ImageIconConstants.App_Icon);
		setResizable(false);
		setTitle("\u65E5\u5FD7\u7BA1\u7406");
		setBounds(100, 100, 700, 500);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		
		JScrollPane scrollPane = new JScrollPane();
		contentPanel.add(scrollPane, BorderLayout.CENTER);
		
		// Overriding isCellEditable makes every cell read-only.
		logTable = new JTable(){
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
			
		};
		// With auto-resize off, the preferred widths (690 pixels in total) are kept, and the
		// scroll pane scrolls horizontally when the table is wider than the view.
		logTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		logTable.setModel(new DefaultTableModel(
			new Object[][] {
			},
			new String[] {
				"\u5E8F\u53F7", "\u7C7B\u578B", "\u6807\u9898", "\u65F6\u95F4", "\u64CD\u4F5C\u4EBA","内容"
			}
		));
		logTable.getColumnModel().getColumn(0).setPreferredWidth(50);
		logTable.getColumnModel().getColumn(1).setPreferredWidth(90);
		logTable.getColumnModel().getColumn(2).setPreferredWidth(90);
		logTable.getColumnModel().getColumn(2).setMinWidth(30);
		logTable.getColumnModel().getColumn(3).setPreferredWidth(120);
		logTable.getColumnModel().getColumn(3).setMinWidth(80);
		logTable.getColumnModel().getColumn(4).setPreferredWidth(90);
		logTable.getColumnModel().getColumn(5).setPreferredWidth(250);
		scrollPane.setViewportView(logTable);
		
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(null, "\u65E5\u5FD7\u67E5\u8BE2", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		contentPanel.add(panel, BorderLayout.NORTH);
		// Two rows: the filter controls and the action buttons.
		panel.setLayout(new GridLayout(2, 1, 0, 0));
		
		JPanel panel_1 = new JPanel();
		FlowLayout flowLayout = (FlowLayout) panel_1.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		panel.add(panel_1);
		
		JLabel lblNewLabel_3 = new JLabel("用户：");
		panel_1.add(lblNewLabel_3);
		
		userComboBox = new JComboBox();
		userComboBox.setModel(new DefaultComboBoxModel());
		panel_1.add(userComboBox);
		
		JLabel lblNewLabel_2 = new JLabel("日志类型：");
		panel_1.add(lblNewLabel_2);
		
		logTypeComboBox = new JComboBox();
		logTypeComboBox.setModel(new DefaultComboBoxModel());
		panel_1.add(logTypeComboBox);
		
		JLabel lblNewLabel = new JLabel("开始日期：");
		panel_1.add(lblNewLabel);
		
		dc1 = new DateChooser(DateChooser.TimeType.begin);
		panel_1.add(dc1);
		
		JLabel lblNewLabel_1 = new JLabel("结束日期：");
		panel_1.add(lblNewLabel_1);
		
		dc2 = new DateChooser(DateChooser.TimeType.end);
		panel_1.add(dc2);
		
	
		
		JPanel panel_11 = new JPanel();
		panel.add(panel_11);
		
		JButton queryButton = new JButton("查询");
		panel_11.add(queryButton);
		
		JButton exportButton = new JButton("导出");
		panel_11.add(exportButton);
		exportButton.setToolTipText("以excel格式导出列表日志");
		
		JButton clearButton = new JButton("删除");
		panel_11.add(clearButton);
		clearButton.setToolTipText("按查询条件删除符合条件的所有日志");
		
		// Each listener runs its whole action on the event thread, including the database calls
		// and the export.
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doClear();
			}
		});
		
		exportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doExport();
			}
		});
		
		queryButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doQuery();
			}
		});
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		JButton cancelButton = new JButton("\u5173\u95ED");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Closes the dialog; table contents and filter choices are not kept.
				dispose();
			}
		});
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);
		
	}

}
