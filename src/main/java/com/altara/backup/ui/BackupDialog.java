/*
 * A modal Swing dialog for managing scheduled database backup jobs: creating, editing, deleting,
 * starting and stopping them. The left panel collects a job name, the databases picked from a
 * list, and a target directory whose total and usable disk space is shown in megabytes. The right
 * panel holds a PeriodPanel for the schedule plus the action buttons, and the table below lists
 * the jobs returned by DB.getAllBackupJobs. Saving takes a job object from
 * PeriodPanel.getBackupJob, fills in the form values and persists it through DB; start and stop go
 * through TaskScheduleManager and then redraw the table. The enabled state of the job name field
 * is the shared mode flag: showSelectedJob disables it when a stored job is loaded from the table,
 * and initData re-enables it for entering a new job.
 */
package com.altara.backup.ui;

import com.altara.backup.constant.ImageIconConstants;
import com.altara.backup.constant.SystemConstants;
import com.altara.backup.db.DB;
import com.altara.backup.entity.BackupJob;
import com.altara.backup.entity.BackupJob.JobState;
import com.altara.backup.entity.CanBakDB;
import com.altara.backup.schedule.TaskScheduleManager;
import com.altara.backup.service.LogManager;
import com.altara.util.UIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.table.DefaultTableModel;

public class BackupDialog extends JDialog {
	
	private final JPanel contentPanel = new JPanel();
	/**
	 * Rows are rebuilt by refreshJobTables; column 1 holds the job name, which showSelectedJob
	 * uses as the key to reload the job from DB.
	 */
	private JTable backupTable;
	/**
	 * Supplies the schedule part of a job for saving and displays it for a loaded job; doSaveJob
	 * treats a null result from getBackupJob as incomplete period settings.
	 */
	private PeriodPanel periodPanel;
	private JTextField jobNameTextField;
	/**
	 * Backed by a DefaultListModel created in the constructor, which the cast in initData depends
	 * on.
	 */
	private JList dbList;
	private JTextField backupPathTextField;
	private JTextField useableSpaceTextField;
	private JTextField totalSpaceTextField;
	/**
	 * These five buttons are switched together by enableButtons; edit, delete, start and stop are
	 * only usable while a stored job is loaded.
	 */
	private JButton createButton;
	private JButton editButton;
	private JButton delButton;
	private JButton startBakButton; 
	private JButton stopBakButton;
	
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			// Standalone launch with no parent window; the constructor alone does not load the
			// list or the table, initData does that.
			BackupDialog dialog = new BackupDialog(null);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Validates in a fixed order (period, name, databases, directory); the first failure shows a
	 * message and returns before anything is saved. With insert true, an existing name is rejected
	 * and the new job is stored stopped. With insert false, the stored state is carried over, the
	 * job is saved, and a running job is stopped and restarted so the scheduler picks up the new
	 * settings. Every successful path ends in initData, which resets the form and reloads the
	 * table.
	 */
	void doSaveJob(boolean insert){
		
	BackupJob bj = this.periodPanel.getBackupJob();
	
	if(bj == null){
		JOptionPane.showMessageDialog(this, "请选择周期并设置周期的参数");
		LogManager.getInstance().debug(
				getClass(), "用户 "+
				SystemConstants.logonUser.getUserName()+" 要保存备份任务，但是填写的不完备");
		
		return;
	}
	String jobName = this.jobNameTextField.getText().trim();
	if(jobName.length()==0){
		JOptionPane.showMessageDialog(this, "请输入备份任务的名称");
		return;
	}
	String dbs = this.getListData();
	if(dbs==null){
		JOptionPane.showMessageDialog(this, "请选择要备份的数据库");
		return;
	}
	String backupPath = this.backupPathTextField.getText().trim();
	if(backupPath.length()==0){
		JOptionPane.showMessageDialog(this, "请选择备份目录");
		return;
	}else{
		// The directory must already exist; it is never created here.
		File backupFile = new File(backupPath);
		if(!backupFile.exists()||!backupFile.isDirectory()){
			JOptionPane.showMessageDialog(this, "备份目录不存在或不是一个目录");
			return;
		}
	}
	
	bj.setName(jobName);
	bj.setDatabases(dbs);
	bj.setBackupPath(backupPath);
	
	if(insert == false){ //修改
		LogManager.getInstance().info(
				getClass(),"用户 "+SystemConstants.logonUser.getUserName()+" 修改了备份任务:"+
				bj.getName());
		LogManager.getInstance().sysLog("备份管理", new Date(), 
				SystemConstants.logonUser.getUserName(), "修改了备份任务:"+bj.getName());
		
		// In edit mode the name field is disabled, so jobName is the loaded job's name. The form
		// has no state field, so the stored state is copied in before saving, keeping a running
		// job marked as running.
		BackupJob bjOld = DB.getBackupJob(jobName);
		bj.setState(bjOld.getState());
		
		DB.saveBackupJob(bj);
		
		if(JobState.run.equals(bj.getState())){
			System.out.println("任务已经启动，则需要重启");
//			修改的时候要停止当前运行的任务，然后再启动 新的任务
			boolean b = TaskScheduleManager.instance().stopTask(bj);
			System.out.println("任务进行停止，停止完毕，结果:"+b);
			// A restart is attempted only if the stop succeeded; initData at the end refreshes the
			// table in either case.
			if(b){
				b = TaskScheduleManager.instance().startTask(bj);
				System.out.println("任务进行启动，启动完毕，结果:"+b);
				
				refreshJobTables();
			}
		}
			
	}else{//insert
		// Names are the lookup key for DB.getBackupJob and for the table, so a second job with the
		// same name is refused.
		BackupJob oldBj = DB.getBackupJob(jobName);
		if(oldBj!=null){
			JOptionPane.showMessageDialog(this, "已经存在名字为"+jobName+"的备份任务了。");
			return;
		}else{
			// New jobs are always saved stopped; they begin running only after the start button
			// goes through doStartJob.
			bj.setState(JobState.stop);
			LogManager.getInstance().info(
					getClass(),"用户 "+SystemConstants.logonUser.getUserName()+" 创建了备份任务:"+
					bj.getName());
			LogManager.getInstance().sysLog("备份管理", new Date(), 
					SystemConstants.logonUser.getUserName(), "创建了备份任务:"+bj.getName());
			DB.saveBackupJob(bj);
		}
	}
	initData();
		
	}
	
	/**
	 * Joins the selected database names with commas, e.g. selections "a" and "b" give "a,b".
	 * Returns null when nothing is selected. The format matches the split on commas in
	 * showSelectedJob.
	 */
	public String getListData(){
		
		Object[] values = this.dbList.getSelectedValues();
		if(values == null||values.length==0){
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for(Object o:values){
			sb.append(o.toString()).append(",");
		}
		// Drops the trailing comma; at least one value was appended, so the buffer is never empty
		// here.
		return sb.substring(0,sb.length()-1);
	}
	/**
	 * Returns silently on an empty name. If the name field is enabled, no stored job is loaded, so
	 * it only resets the form. Otherwise it asks for confirmation, stops the job first if its
	 * stored state is running, deletes the record, logs both steps, and resets the form and table.
	 */
	void doDelJob(){
		String jobName = this.jobNameTextField.getText().trim();
		
		if(jobName.length()==0){
			return;
		}
		
		if(this.jobNameTextField.isEnabled()==true){
//			编辑框可用，说明没有选中任务
			initData();
			return ;
		}else{
			int ret = JOptionPane.showConfirmDialog(this, "确定删除吗?","确定",JOptionPane.YES_NO_OPTION);
			if(ret == JOptionPane.YES_OPTION){
				BackupJob bj = DB.getBackupJob(jobName);
				if(JobState.run.equals(bj.getState())){
//					如果任务正在运行，则停止掉，然后再进行删除
					TaskScheduleManager.instance().stopTask(bj);
					LogManager.getInstance().info(
							getClass(),
							"用户 "+SystemConstants.logonUser.getUserName()+" 要删除备份任务:"+jobName
							+"，则先停止这个备份任务");
					LogManager.getInstance().sysLog("备份管理",new Date(), 
							SystemConstants.logonUser.getUserName(),
							"删除备份任务:"+jobName +"，先停止备份任务");
				}
				DB.deleteBackupJob(jobName);
				LogManager.getInstance().info(
						getClass(),
						"用户 "+SystemConstants.logonUser.getUserName()+" 删除了备份任务:"+jobName);
				LogManager.getInstance().sysLog("备份管理",new Date(), 
						SystemConstants.logonUser.getUserName(),
						"删除了备份任务:"+jobName);
				initData();
				refreshJobTables();
			}else{
				return ;
			}
			
		}
	
	}
	
	/**
	 * Requires a stored job to be loaded, i.e. a non-empty name with the field disabled. It then
	 * acts on the state read fresh from DB rather than on the table text. The table is redrawn
	 * only when the scheduler reports success.
	 */
	void doStartJob(){
		
		String jobName = this.jobNameTextField.getText().trim();
		
		if(jobName.length()==0){
			JOptionPane.showMessageDialog(this, "请先选中一个备份任务,再启动它");
			return;
		}
		
		if(this.jobNameTextField.isEnabled()==true){
//			编辑框可用，说明没有选中任务
			JOptionPane.showMessageDialog(this, "请先保存这个备份任务,再启动它");
			return;
		}else{
			BackupJob job = DB.getBackupJob(jobName);
			// A running job only gets a notice; a stopped job is handed to the scheduler. The
			// default branch does nothing for any other state.
			switch (job.getState()) {
			case run:
				JOptionPane.showMessageDialog(this,"任务已经启动了，无需再次启动");
				return;
			case stop:
				boolean b = TaskScheduleManager.instance().startTask(job);
				if(b){
					JOptionPane.showMessageDialog(this,"任务启动完成，数据备份会按照设置周期自动执行.");
					refreshJobTables();
				}
				else
					JOptionPane.showMessageDialog(this,"任务启动失败，请重试.", "失败", JOptionPane.ERROR_MESSAGE);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Mirror of doStartJob: a running job is stopped through the scheduler, and the table is
	 * refreshed only on success; an already stopped job just gets a notice.
	 */
	void doStopJob(){
		
		String jobName = this.jobNameTextField.getText().trim();
		
		if(jobName.length()==0){
			JOptionPane.showMessageDialog(this, "请先选中一个备份任务,再停止它");
			return;
		}
		
		if(this.jobNameTextField.isEnabled()==true){
//			编辑框可用，说明没有选中任务
			JOptionPane.showMessageDialog(this, "请先保存这个备份任务再进行操作");
			return;
		}else{
			BackupJob job = DB.getBackupJob(jobName);
			switch (job.getState()) {
			case run:
				boolean b = TaskScheduleManager.instance().stopTask(job);
				if(b){
					JOptionPane.showMessageDialog(this,"任务停止成功，对应数据库的定期备份将不再进行");
					refreshJobTables();
				}
				else
					JOptionPane.showMessageDialog(this,"任务停止失败，请重试", "失败", JOptionPane.ERROR_MESSAGE);
				return;
			case stop:
				JOptionPane.showMessageDialog(this,"任务已经停止了，无需再次停止.");
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Sizes the model to the job count, then overwrites every row in list order. Column 0 is a
	 * one-based sequence number and column 6 shows the stop label only for the stop state,
	 * otherwise the run label. Disk figures are whole megabytes from integer division, e.g.
	 * 500,107,862,016 bytes / 1024 / 1024 = 476,940.
	 */
	public void refreshJobTables(){
		
		List<BackupJob> list = DB.getAllBackupJobs();
		DefaultTableModel tm =(DefaultTableModel) backupTable.getModel();
		tm.setRowCount(list.size());
		
		for (int i = 0; i < list.size(); i++) {
			BackupJob bj = list.get(i);
			tm.setValueAt(i+1, i, 0);
			tm.setValueAt(bj.getName(), i, 1);
			tm.setValueAt(bj.getDatabases(), i, 2);
			tm.setValueAt(bj.getPeriodString(), i, 3);
			tm.setValueAt(bj.getHour(), i, 4);
			tm.setValueAt(bj.getMin(), i, 5);
			tm.setValueAt(JobState.stop.equals(bj.getState())?"停止":"运行", i, 6);
			tm.setValueAt(bj.getBackupPath(), i, 7);
			// Columns 8 and 9 are written only when the job has a backup path.
			if(bj.getBackupPath()!=null){
				File path = new File(bj.getBackupPath());
				// File.getTotalSpace and getUsableSpace return 0 for a path that names no
				// partition, so a missing directory shows 0 here.
				tm.setValueAt((int)(path.getTotalSpace()/1024/1024), i, 8);
				tm.setValueAt((int)(path.getUsableSpace()/1024/1024), i, 9);
			}
			
		}
	}
	
	/**
	 * Loads the job named in column 1 of the selected row into the form and disables the name
	 * field, which puts doSaveJob(false), doDelJob, doStartJob and doStopJob into their stored-job
	 * branch. With no row selected, only the action buttons are disabled.
	 */
	public void showSelectedJob(){
		int row = this.backupTable.getSelectedRow();
		if(row!=-1){
			String jobName = (String)this.backupTable.getValueAt(row, 1);
			BackupJob bj = DB.getBackupJob(jobName);
			this.jobNameTextField.setText(bj.getName());
			this.jobNameTextField.setEnabled(false);
			String dbs = bj.getDatabases();
			// Splits the stored comma-joined list produced by getListData back into names, so the
			// matching list entries are reselected.
			UIUtil.setJListSelectedValue(this.dbList, dbs.split("[,]"));
			this.periodPanel.setBackupJob(bj);
			this.backupPathTextField.setText(bj.getBackupPath());
			this.enableButtons(true);
		}else{
			this.enableButtons(false);
		}
	}
	/**
	 * @wbp.parser.entryPoint
	 */
	public void enableButtons(boolean choosedJob){
		
		if(choosedJob){
			this.createButton.setEnabled(false);
			this.editButton.setEnabled(true);
			this.delButton.setEnabled(true);
			this.startBakButton.setEnabled(true);
			this.stopBakButton.setEnabled(true);
		}else{
			this.createButton.setEnabled(true);
			this.editButton.setEnabled(false);
			this.delButton.setEnabled(false);
			this.startBakButton.setEnabled(false);
			this.stopBakButton.setEnabled(false);
		}
		
	}
	
	/**
	 * Runs on every caret move in the path field and after a directory is chosen, so the figures
	 * follow typing as it happens. A path that names no partition shows 0.
	 */
	public void showDiskSpace(String filePath){
		
		File path = new File(filePath);
		this.totalSpaceTextField.setText(""+(int)(path.getTotalSpace()/1024/1024));
		this.useableSpaceTextField.setText(""+(int)(path.getUsableSpace()/1024/1024));
	}
	/** 
	 * 重置编辑区并刷新任务列表
	 */
	public void initData(){
		this.jobNameTextField.setText("");
		this.jobNameTextField.setEnabled(true);
		// Valid only because the constructor creates dbList with a DefaultListModel.
		DefaultListModel lm = (DefaultListModel)this.dbList.getModel();
		lm.clear();
		List<CanBakDB> dbs = DB.getAllCanBakDBs();
		for(CanBakDB db:dbs){
			lm.addElement(db.getDbname());
		}
		
		this.periodPanel.setBackupJob(null);
		this.backupPathTextField.setText("");
		this.useableSpaceTextField.setText("");
		this.editButton.setEnabled(false);
		this.createButton.setEnabled(true);
		refreshJobTables();
		
		this.enableButtons(false);
	}
	
	/**
	 * Builds the layout only. The left panel and the directory box use absolute bounds, while the
	 * right side uses BorderLayout with the buttons in the south. No data is loaded until initData
	 * is called.
	 */
	public BackupDialog(Window parent) {
		super(parent);
		// Being modal, setVisible(true) blocks the caller until the dialog is closed.
		this.setModal(true);
		this.setIconImage(ImageIconConstants.App_Icon);
		setResizable(false);
		setTitle("\u6570\u636E\u5E93\u5907\u4EFD\u914D\u7F6E");
		setBounds(100, 100, 750, 600);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		
		JPanel panel = new JPanel();
		panel.setPreferredSize(new Dimension(700, 320));
		contentPanel.add(panel, BorderLayout.NORTH);
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[]{265, 430};
		gbl_panel.rowHeights = new int[]{302, 290};
		gbl_panel.columnWeights = new double[]{0.0, 0.0};
		gbl_panel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panel.setLayout(gbl_panel);
		
		JPanel leftPanel = new JPanel();
		leftPanel.setBorder(new LineBorder(new Color(0, 0, 0)));
		leftPanel.setLayout(null);
		GridBagConstraints gbc_leftPanel = new GridBagConstraints();
		gbc_leftPanel.fill = GridBagConstraints.BOTH;
		gbc_leftPanel.insets = new Insets(0, 0, 0, 5);
		gbc_leftPanel.gridx = 0;
		gbc_leftPanel.gridy = 0;
		panel.add(leftPanel, gbc_leftPanel);
		
		JLabel lblNewLabel_1 = new JLabel("\u5907\u4EFD\u4EFB\u52A1\u540D\u79F0\uFF1A");
		lblNewLabel_1.setBounds(10, 22, 104, 20);
		leftPanel.add(lblNewLabel_1);
		
		jobNameTextField = new JTextField();
		jobNameTextField.setBounds(124, 22, 86, 21);
		leftPanel.add(jobNameTextField);
		jobNameTextField.setColumns(10);
		
		dbList = new JList(new DefaultListModel());
		JScrollPane scrollPane = new JScrollPane(dbList);
		scrollPane.setBorder(new TitledBorder("选择要备份的数据库："));
		scrollPane.setBounds(10, 50, 200, 113);
		leftPanel.add(scrollPane);
		
		JPanel panel_1 = new JPanel();
		panel_1.setBorder(new TitledBorder(null, "\u5907\u4EFD\u76EE\u5F55\u9009\u62E9", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_1.setBounds(10, 173, 211, 107);
		leftPanel.add(panel_1);
		panel_1.setLayout(null);
		
		JButton btnNewButton = new JButton("\u9009\u62E9");
		btnNewButton.setBounds(144, 22, 45, 23);
		panel_1.add(btnNewButton);
		
		backupPathTextField = new JTextField();
		// Fires on typing and on setText alike, so the disk figures update for typed paths as well
		// as chosen ones.
		backupPathTextField.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent arg0) {
				showDiskSpace(backupPathTextField.getText().trim());
				
			}
		});
		backupPathTextField.setBounds(7, 22, 129, 21);
		panel_1.add(backupPathTextField);
		backupPathTextField.setColumns(10);
		
		totalSpaceTextField = new JTextField();
		totalSpaceTextField.setBounds(111, 53, 60, 21);
		panel_1.add(totalSpaceTextField);
		totalSpaceTextField.setEditable(false);
		totalSpaceTextField.setColumns(10);
		
		JLabel lblNewLabel_3 = new JLabel("\u78C1\u76D8\u53EF\u7528\u7A7A\u95F4\uFF1A");
		lblNewLabel_3.setBounds(7, 82, 94, 15);
		panel_1.add(lblNewLabel_3);
		
		useableSpaceTextField = new JTextField();
		useableSpaceTextField.setBounds(111, 80, 60, 21);
		panel_1.add(useableSpaceTextField);
		useableSpaceTextField.setEditable(false);
		useableSpaceTextField.setColumns(10);
		
		JLabel lblNewLabel_4 = new JLabel("M");
		lblNewLabel_4.setBounds(181, 82, 20, 18);
		panel_1.add(lblNewLabel_4);
		
		JLabel label_1 = new JLabel("\u78C1\u76D8\u603B\u7A7A\u95F4\uFF1A");
		label_1.setBounds(7, 53, 85, 15);
		panel_1.add(label_1);
		
		JLabel label = new JLabel("M");
		label.setBounds(181, 53, 20, 18);
		panel_1.add(label);
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The chooser opens at the current path text and accepts directories only; on
				// cancel, the field is left unchanged.
				JFileChooser jfc = new JFileChooser(backupPathTextField.getText().trim());
				jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int returnVal = jfc.showOpenDialog(BackupDialog.this);
				if(returnVal == JFileChooser.APPROVE_OPTION) { 
					String path = jfc.getSelectedFile().getAbsolutePath();
					backupPathTextField.setText(path);
					showDiskSpace(path);
				}
				
			}
		});
		
		
		
		JPanel rightPanel = new JPanel(new BorderLayout());
		rightPanel.setBorder(new LineBorder(new Color(0, 0, 0)));
		GridBagConstraints gbc_rp = new GridBagConstraints();
		gbc_rp.fill = GridBagConstraints.BOTH;
		gbc_rp.gridx = 1;
		gbc_rp.gridy = 0;
		panel.add(rightPanel, gbc_rp);
		
		JPanel btnPanel = new JPanel();
		
		rightPanel.add(btnPanel,BorderLayout.SOUTH);
		
		createButton = new JButton("\u6DFB\u52A0");
		// Create inserts a new job; doSaveJob(true) rejects a name that already exists.
		createButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doSaveJob(true);				
			}
		});
		
		JButton btnNewButton_1 = new JButton("\u91CD\u7F6E");
		btnNewButton_1.setToolTipText("\u91CD\u7F6E\u5F53\u524D\u7F16\u8F91\u7684\u4FE1\u606F");
		// Reset discards the form contents and returns to new-job mode through initData.
		btnNewButton_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				initData();				
			}
		});
		btnPanel.add(btnNewButton_1);
		btnPanel.add(createButton);
		
		editButton = new JButton("\u4FEE\u6539");
		editButton.setEnabled(false);
		btnPanel.add(editButton);
		
		delButton = new JButton("\u5220\u9664");
		delButton.setEnabled(false);
		btnPanel.add(delButton);
		
		startBakButton = new JButton("\u542F\u52A8");
		startBakButton.setEnabled(false);
		startBakButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				doStartJob();
			}
		});
		btnPanel.add(startBakButton);
		
		stopBakButton = new JButton("\u505C\u6B62");
		stopBakButton.setEnabled(false);
		stopBakButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				doStopJob();
				
			}
		});
		btnPanel.add(stopBakButton);
		this.delButton.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				
			// Exceptions from deletion, scheduling or DB calls are caught here and shown to the
			// user instead of escaping the event handler.
			try {
				doDelJob();
			}catch(Exception e1){
				e1.printStackTrace();
				JOptionPane.showMessageDialog(BackupDialog.this, "删除备份任务发生错误:"+e1.getMessage());
			}
		}
	});
	
	this.editButton.addActionListener(new ActionListener(){

		public void actionPerformed(ActionEvent e) {
			
		// Edit saves over the loaded job and restarts it if it was running.
		doSaveJob(false);		
	}
	});

		periodPanel = new PeriodPanel();
		rightPanel.add(periodPanel,BorderLayout.CENTER);
		
		JScrollPane scrollPane1 = new JScrollPane();
		contentPanel.add(scrollPane1, BorderLayout.CENTER);
		
		// Cells are read-only, so the table serves only for viewing and selecting rows.
		backupTable = new JTable(){
			//重写JTable的isCellEditable()方法，该为不让其可以编辑  
	        public boolean isCellEditable(int rowIndex, int columnIndex) {  
	          return false;  
	        }  
	     }; 
	     backupTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		backupTable.addMouseListener(new MouseAdapter(){
			// Only mouse clicks load a job into the form; moving the selection with the keyboard
			// does not call showSelectedJob.
			public void mouseClicked(MouseEvent e) {
				showSelectedJob();
			}
		
		});
		// Ten columns, whose indices 0 to 9 must stay in step with the setValueAt calls in
		// refreshJobTables and the name lookup in showSelectedJob.
		backupTable.setModel(new DefaultTableModel(
			new Object[][] {
			},
			new String[] {"\u5E8F\u53F7", "\u4EFB\u52A1\u540D\u79F0", "\u5907\u4EFD\u6570\u636E\u5E93", "\u5468\u671F\u8BF4\u660E", "\u65F6", "\u5206", "\u8FD0\u884C\u72B6\u6001", "\u5907\u4EFD\u76EE\u5F55","\u78C1\u76D8\u5927\u5C0F(M)","可用空间(M)"}
		));
		backupTable.getColumnModel().getColumn(0).setPreferredWidth(50);
		backupTable.getColumnModel().getColumn(1).setPreferredWidth(90);
		backupTable.getColumnModel().getColumn(2).setPreferredWidth(90);
		backupTable.getColumnModel().getColumn(3).setPreferredWidth(250);
		backupTable.getColumnModel().getColumn(4).setPreferredWidth(35);
		backupTable.getColumnModel().getColumn(5).setPreferredWidth(35);
		backupTable.getColumnModel().getColumn(6).setPreferredWidth(80);
		backupTable.getColumnModel().getColumn(7).setPreferredWidth(120);
		backupTable.getColumnModel().getColumn(8).setPreferredWidth(90);
		backupTable.getColumnModel().getColumn(9).setPreferredWidth(90);
		scrollPane1.setViewportView(backupTable);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		JButton cancelButton = new JButton("\u5173\u95ED");
		cancelButton.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent arg0) {
				// Closing disposes the dialog, which releases a modal setVisible call in the
				// caller.
				BackupDialog.this.dispose();
				
			}
		});
		buttonPane.add(cancelButton);
		
	}
}
