/*
 * Swing panel for picking a backup schedule and turning it into a BackupJob, or showing an
 * existing job on screen. The user picks a period kind with one of five grouped radio buttons,
 * picks arguments from a list, and picks an hour and a minute. radioBtnActionPerformed refills the
 * list and enables or disables the time boxes for that kind. Every list or combo change calls
 * showInfo to rewrite the summary label. getBackupJob reads the widgets into a job, and
 * setBackupJob writes a job back; it must pick the button and refill the list before selecting
 * values, since the list contents depend on the kind.
 */
package com.altara.backup.ui;

import com.altara.backup.entity.BackupJob;
import com.altara.util.UIUtil;
import com.altara.util.WeekUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.nutz.json.Json;

public class PeriodPanel extends JPanel {
	private ButtonGroup btnGroup=new ButtonGroup();
	private JRadioButton monRb;
	private JRadioButton weekRb;
	private JRadioButton dayRb;
	private JRadioButton hourRb;
	private JRadioButton minRb;
	private JList argList;
	private JComboBox hourComboBox;
	private JComboBox minComboBox;
	private JScrollPane argScrollPane;
	private JLabel periodLabel;
	
	/**
	 * 获取周期的备份对象
	 * */
	public BackupJob getBackupJob(){
		// type stays null when no button is selected; the button group lets at most one be
		// selected, so at most one of these checks assigns.
		BackupJob.PeriodType type=null;
		if(monRb.isSelected())type=BackupJob.PeriodType.month;
		if(weekRb.isSelected())type=BackupJob.PeriodType.week;
		if(dayRb.isSelected())type=BackupJob.PeriodType.day;
		if(hourRb.isSelected())type=BackupJob.PeriodType.hour;
		if(minRb.isSelected())type=BackupJob.PeriodType.min;
		// Returns null instead of a partial job when no period or no argument is chosen.
		if(type==null)return null;
		Object[] values=argList.getSelectedValues();
		if(values==null || values.length==0)
			return null;
		StringBuffer sb=new StringBuffer();
		//取得列表选择的参数
		for(Object o : values){
			String str=o.toString();
			sb.append(str).append(",");
		}
		// The selection is non-empty here, so dropping the last character is safe; for example
		// selected "1" and "15" give "1,15," and then "1,15".
		String args=sb.substring(0,sb.length()-1); //去除最后的一个","
		System.out.println("===参数==="+args);
		// Week arguments are joined first and then passed as one string to
		// WeekUtil.chStringToNumString.
		if(weekRb.isSelected()){
			args = WeekUtil.chStringToNumString(args);
			System.out.println("===参数2==="+args);
		}
		//生成备份job对象
		BackupJob bj = new BackupJob();
		bj.setPeriodType(type);
		bj.setArgs(args);
		//把时间保存到job
		bj.setHour(Integer.parseInt((String) hourComboBox.getSelectedItem()));
		bj.setMin(Integer.parseInt((String) minComboBox.getSelectedItem()));
		System.out.println("=====周期界面返回的job:\r\n"+Json.toJson(bj));
		return bj;
		
		
	}
	/**
	 * 用备份对象回显到界面上
	 * */
	public void setBackupJob(BackupJob bj){
		if(bj==null){//恢复到初始状态
			// A null job returns the panel to month mode. The handler call fills the list with
			// days 1 to 31 and leaves none selected.
			monRb.setSelected(true);
			radioBtnActionPerformed(monRb);
			weekRb.setSelected(false);
			dayRb.setSelected(false);
			hourRb.setSelected(false);
			minRb.setSelected(false);
			argList.removeAll();
			hourComboBox.setSelectedIndex(0);
			minComboBox.setSelectedIndex(0);
			
		}else{
			BackupJob.PeriodType type=bj.getPeriodType();
			JRadioButton src = null;
			// The job must carry a period type, because a switch on a null enum throws
			// NullPointerException.
			switch(type){
			case month:src=monRb;
				break;
			case week:src=weekRb;
				break;
			case day:src=dayRb;
				break;
			case hour:src=hourRb;
				break;
			case min:src=minRb;
				break;
			default:
				break;
			}
			if(src!=null){
				//把备份对象回显到界面上的周期信息
				src.setSelected(true);
				// setSelected fires no ActionEvent, so the handler is called directly to load this
				// kind's list entries before values are selected in it.
				radioBtnActionPerformed(src);
				String args=bj.getArgs();
				System.out.println("args====="+args);
				if(src==weekRb){
					// Stored week arguments go through WeekUtil.numStringToChString so they match
					// the list entries the week button loads.
					args = WeekUtil.numStringToChString(args);
					System.out.println("weekRb====="+args);
				}
				// args must be non-null here. A single value such as "3" becomes a one-element
				// array.
				String[] data = args.split("[,]");
				UIUtil.setJListSelectedValue(argList, data);
				
				//把时间回显到界面
				hourComboBox.setSelectedItem(""+bj.getHour());
				minComboBox.setSelectedItem(""+bj.getMin());
			}
		}
		
		this.showInfo();
	}

	/**
	 * 显示下方信息的label
	 * */
	public void showInfo(){
		// A null result, meaning no list selection, blanks the label.
		String arg=getArgListData();
		if(arg==null){
			periodLabel.setText("");
		}else{
			String hour = (String) hourComboBox.getSelectedItem();
			String min = (String) minComboBox.getSelectedItem();
			// The checks are separate ifs, but only one button can be selected, so exactly one
			// text is set. For example, month days "1,15" at hour 2 and minute 30 give a monthly
			// line naming days 1,15 at 2 and 30.
			if(monRb.isSelected())
				periodLabel.setText("每月 "+arg+" 日的 "+hour+" 时 "+min+" 分执行");
			if(weekRb.isSelected())
				periodLabel.setText("每周 "+arg+" 的 "+hour+" 时 "+min+" 分执行");
			if(dayRb.isSelected())
				periodLabel.setText("每间隔 "+arg+" 天执行1次,时间是:"+hour+" 时 "+min+" 分");
			if(hourRb.isSelected())
				periodLabel.setText("每间隔 "+arg+" 小时执行1次");
			if(minRb.isSelected())
				periodLabel.setText("每间隔 "+arg+" 分钟执行1次");
		}
	}
	
	/**
	 * 获取时段的选择的数据
	 * */
	public String getArgListData(){
		// Same joining as in getBackupJob but with no week conversion, so the label shows the list
		// entries as displayed.
		Object[] values=argList.getSelectedValues();
		if(values==null || values.length==0)
			return null;
		StringBuffer sb=new StringBuffer();
		for(Object o : values)
			sb.append(o.toString()).append(",");
		// One selected "3" gives "3," and then "3".
		return sb.substring(0, sb.length()-1);
	}
	/**
	 * Create the panel.
	 */
	public PeriodPanel() {
		setLayout(new BorderLayout(0, 0));
		
		JPanel centerPanel = new JPanel();
		centerPanel.setMinimumSize(new Dimension(420, 200));
		centerPanel.setPreferredSize(new Dimension(420, 200));
		add(centerPanel, BorderLayout.CENTER);
		GridBagLayout gbl_panel = new GridBagLayout();
		// The two column widths, 190 and 227, add up to about the 420 pixel width set above.
		gbl_panel.columnWidths = new int[]{190, 227};
		gbl_panel.rowHeights = new int[]{215, 190};
		gbl_panel.columnWeights = new double[]{0.0, 0.0};
		gbl_panel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		centerPanel.setLayout(gbl_panel);
		
		JPanel radioPanel = new JPanel();
		// Five rows, one per period button. Each button sits in its own left-aligned FlowLayout
		// panel.
		radioPanel.setLayout(new GridLayout(5, 1, 0, 0));
		radioPanel.setBorder(new TitledBorder(null, "周期选择", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_leftPanel = new GridBagConstraints();
		gbc_leftPanel.fill = GridBagConstraints.BOTH;
		gbc_leftPanel.insets = new Insets(0, 0, 0, 5);
		gbc_leftPanel.gridx = 0;
		gbc_leftPanel.gridy = 0;
		centerPanel.add(radioPanel, gbc_leftPanel);
		
		JPanel panel_3 = new JPanel();
		FlowLayout flowLayout = (FlowLayout) panel_3.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		radioPanel.add(panel_3);
		
		monRb= new JRadioButton("每月__日执行");
		// Month starts selected, but the argument list stays empty until a button is clicked or
		// setBackupJob runs the handler.
		monRb.setSelected(true);
		panel_3.add(monRb);
		btnGroup.add(monRb);
		
		JPanel panel_4 = new JPanel();
		FlowLayout flowLayout_1 = (FlowLayout) panel_4.getLayout();
		flowLayout_1.setAlignment(FlowLayout.LEFT);
		radioPanel.add(panel_4);
		
		weekRb = new JRadioButton("每周__执行");
		panel_4.add(weekRb);
		btnGroup.add(weekRb);
		
		JPanel panel_5 = new JPanel();
		FlowLayout flowLayout_2 = (FlowLayout) panel_5.getLayout();
		flowLayout_2.setAlignment(FlowLayout.LEFT);
		radioPanel.add(panel_5);
		
		dayRb = new JRadioButton("每间隔__天执行");
		panel_5.add(dayRb);
		btnGroup.add(dayRb);
		
		JPanel panel_2 = new JPanel();
		FlowLayout flowLayout_3 = (FlowLayout) panel_2.getLayout();
		flowLayout_3.setAlignment(FlowLayout.LEFT);
		radioPanel.add(panel_2);
		
		hourRb = new JRadioButton("每间隔__小时执行");
		panel_2.add(hourRb);
		btnGroup.add(hourRb);
		
		JPanel panel_6 = new JPanel();
		FlowLayout flowLayout_4 = (FlowLayout) panel_6.getLayout();
		flowLayout_4.setAlignment(FlowLayout.LEFT);
		radioPanel.add(panel_6);
		
		minRb = new JRadioButton("每间隔__分钟执行");
		panel_6.add(minRb);
		btnGroup.add(minRb);
		
		JPanel runTimePanel = new JPanel();
		// A null layout means every child is placed by the setBounds calls below.
		runTimePanel.setLayout(null);
		runTimePanel.setBorder(new TitledBorder(null, "运行时刻", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_rp = new GridBagConstraints();
		gbc_rp.fill = GridBagConstraints.BOTH;
		gbc_rp.gridx = 1;
		gbc_rp.gridy = 0;
		centerPanel.add(runTimePanel, gbc_rp);
		
		argScrollPane = new JScrollPane();
		argScrollPane.setBorder(new TitledBorder(null, "参数选择", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		argScrollPane.setBounds(10, 30, 89, 160);
		runTimePanel.add(argScrollPane);
		
		argList = new JList();
		// Every selection change, including the ones caused by clearing the model, rebuilds the
		// summary label.
		argList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				showInfo();
			}
		});
		// radioBtnActionPerformed casts the list model to DefaultListModel, so this model type
		// must stay.
		argList.setModel(new DefaultListModel());
		argScrollPane.setViewportView(argList);
		
		JPanel panel_7 = new JPanel();
		panel_7.setBorder(new TitledBorder(null, "每日时刻", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_7.setBounds(109, 30, 108, 160);
		runTimePanel.add(panel_7);
		panel_7.setLayout(null);
		
		JLabel lblNewLabel_6 = new JLabel("分");
		lblNewLabel_6.setBounds(73, 93, 23, 18);
		panel_7.add(lblNewLabel_6);
		
		minComboBox = new JComboBox();
		minComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showInfo();
			}
		});
		minComboBox.setBounds(13, 90, 50, 21);
		panel_7.add(minComboBox);
		//生成分钟下拉框的选项
		String[] dd=new String[60]; 
        for(int i=0;i<60;i++){
        	dd[i]=""+i;
        }
        minComboBox.setModel(new DefaultComboBoxModel(dd));
		
		hourComboBox = new JComboBox();
		hourComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showInfo();
			}
		});
		hourComboBox.setBounds(13, 50, 50, 21);
		panel_7.add(hourComboBox);
		hourComboBox.setModel(new DefaultComboBoxModel(new String[] {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"}));
		
		JLabel lblNewLabel_5 = new JLabel("时");
		lblNewLabel_5.setBounds(73, 50, 23, 20);
		panel_7.add(lblNewLabel_5);
		
		JPanel infoPanel = new JPanel();
		infoPanel.setPreferredSize(new Dimension(420, 50));
		add(infoPanel, BorderLayout.SOUTH);
		infoPanel.setLayout(new GridLayout(2, 1, 0, 0));
		
		// The non-empty text gives the label a height before any schedule is shown.
		periodLabel = new JLabel("    ");
		periodLabel.setHorizontalAlignment(SwingConstants.CENTER);
		periodLabel.setForeground(Color.RED);
		infoPanel.add(periodLabel);
		
		JLabel periodLabel1 = new JLabel("周期和时刻修改后，备份任务需重新启动才能生效!!");
		periodLabel1.setHorizontalAlignment(SwingConstants.CENTER);
		periodLabel1.setToolTipText("");
		periodLabel1.setForeground(Color.RED);
		infoPanel.add(periodLabel1);
		
		// Runs last, so all five buttons are already in btnGroup when the shared listener is
		// attached.
		this.radioBtnEvent();
	}
	
	/**
	 * One shared listener serves every button in btnGroup.
	 */
	void radioBtnEvent(){
		ActionListener listener=new MyActionListener();
		Enumeration<AbstractButton> ee=btnGroup.getElements();
		while(ee.hasMoreElements()){
			AbstractButton btn=ee.nextElement();
			btn.addActionListener(listener);
		}
	}
	
	/**
	 * Sends every button click to radioBtnActionPerformed with the clicked button as source.
	 */
	class  MyActionListener implements ActionListener{
		public void actionPerformed(ActionEvent e){
			Object src = e.getSource();
			radioBtnActionPerformed(src);
		}
	}
	/**按钮选择和点击的动作*/
	public void radioBtnActionPerformed(Object src){
		DefaultListModel lm=(DefaultListModel)argList.getModel();
		// Clearing first keeps entries from two period kinds from mixing, and it also drops the
		// old selection.
		lm.clear();
		// Each branch checks both identity and selection, so a call with an unselected button only
		// clears the list and refreshes the label.
		if(monRb==src && monRb.isSelected()){
			argScrollPane.setBorder(BorderFactory.createTitledBorder("每月哪几天"));
			hourComboBox.setEnabled(true);
			minComboBox.setEnabled(true);
			for(int i=1;i<=31;i++)
				lm.addElement(""+i);
			argList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}else if(weekRb==src && weekRb.isSelected()){
			argScrollPane.setBorder(BorderFactory.createTitledBorder("每周哪几天"));
			hourComboBox.setEnabled(true);
			minComboBox.setEnabled(true);
			// The list items are WeekUtil's day names in array order; these are the strings
			// getBackupJob later converts.
			for(int i=0;i<WeekUtil.week_day_ch.length;i++)
				lm.addElement(WeekUtil.week_day_ch[i]);
			argList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}else if(dayRb==src && dayRb.isSelected()){
			argScrollPane.setBorder(BorderFactory.createTitledBorder("间隔多少天"));
			hourComboBox.setEnabled(true);
			minComboBox.setEnabled(true);
			for(int i=1;i<=30;i++)
				lm.addElement(""+i);
			// Interval periods take a single value, so only one entry can be selected.
			argList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}else if(hourRb==src && hourRb.isSelected()){
			argScrollPane.setBorder(BorderFactory.createTitledBorder("间隔几小时"));
			hourComboBox.setEnabled(false);
			minComboBox.setEnabled(false);
			// Hour and minute intervals do not use a time of day, so the boxes are disabled and
			// reset to 0.
			hourComboBox.setSelectedIndex(0);
			minComboBox.setSelectedIndex(0);
			for(int i=1;i<=23;i++)
				lm.addElement(""+i);
			argList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}else if(minRb==src && minRb.isSelected()){
			argScrollPane.setBorder(BorderFactory.createTitledBorder("间隔几分钟"));
			hourComboBox.setEnabled(false);
			minComboBox.setEnabled(false);
			hourComboBox.setSelectedIndex(0);
			minComboBox.setSelectedIndex(0);
			for(int i=1;i<=59;i++)
				lm.addElement(""+i);
			argList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		// Refreshes the label even when no branch matched, which blanks it because the list was
		// just cleared.
		this.showInfo();
	}

}
