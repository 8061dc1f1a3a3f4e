/*
 * Collects host and port for a socket server and builds a Server from them, together with the name
 * entered on the type-selection page. Each change to either field re-runs isPageComplete, which
 * needs a non-blank host and a port that parses as an int; the wizard's canFinish reads the same
 * check. In edit mode, createControl prefills both fields from the edited server. As the last
 * page, it returns null from getNextPage.
 */
package de.telrolia.anothertorrent.gui.wizards;

import de.telrolia.anothertorrent.core.servers.Server;
import de.telrolia.anothertorrent.core.servers.ServerType;
import de.telrolia.anothertorrent.gui.AnotherTorrentGui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewSocketServerWizardPage extends WizardPage {

	private Text host = null;
	private Text port = null;
	
	
	protected NewSocketServerWizardPage(String pageName) {
		super(pageName);
		super.setTitle("Create new Server");
		super.setDescription("Create a new server");
	}
	
	@Override
	public IWizardPage getNextPage(){
		return null;
	}

	@Override
	public void createControl(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(new GridLayout(2, false));
		
		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		
		GridData gdInput = new GridData();
		gdInput.horizontalAlignment = SWT.FILL;
		gdInput.grabExcessHorizontalSpace = true;
		
		Label lhost = new Label(main, SWT.NONE);
		lhost.setLayoutData(gd);
		lhost.setText("Host:");
		host = new Text(main,  SWT.SINGLE|SWT.BORDER);
		host.setLayoutData(gdInput);
		host.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				// Re-evaluates completeness on every keystroke so the wizard's buttons follow the
				// current input.
				setPageComplete(isPageComplete());				
			}		
		});
		
		Label lport = new Label(main, SWT.NONE);
		lport.setLayoutData(gd);
		lport.setText("Port");
		port = new Text(main,  SWT.SINGLE|SWT.BORDER);
		port.setLayoutData(gdInput);
		port.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				setPageComplete(isPageComplete());				
			}		
		});
		
		// The fields are prefilled after the listeners are attached, so the modify events
		// triggered by setText also update the completeness state.
		if (((NewServerWizard)getWizard()).edit){
			host.setText(((NewServerWizard)getWizard()).server.getHost());
			// The stored port number is turned into its decimal text for the field.
			port.setText(Integer.valueOf(((NewServerWizard)getWizard()).server.getPort()).toString());
		}

		setControl(main);		
	}
	
	@Override
	public boolean isPageComplete(){
		// The null checks cover calls made before createControl has built the fields. Example: a
		// port of " 8080 " trims to "8080" and passes, while "80a" or "99999999999" fails to parse
		// as an int.
		if (host != null && host.getText().trim().length() > 0 
				&& port != null && port.getText().trim().length() > 0 && isInteger(port.getText().trim())){
			return true;
		}
		else {
			return false;
		}		
	}
	
	/**
	 * Any exception from parseInt, including a value beyond the int range, counts as not an
	 * integer.
	 */
	private boolean isInteger(String input){
		try {
			Integer.parseInt(input);
		} catch (Exception e){
			return false;
		}
		return true;
	}
	
	/**
	 * Builds a SOCKET server from the trimmed host and port and the selection page's name; if
	 * construction throws, the error is logged to the plugin log and null is returned.
	 */
	public Server getServer(){
		Server server = null;
		try {
			server = new Server(ServerType.SOCKET, ((NewServerWizard)getWizard()).selectServerTypeWizardPage.getServerName() , host.getText().trim(), Integer.parseInt(port.getText().trim()));		
		} catch (Exception e){
			IStatus status = new Status(IStatus.ERROR, AnotherTorrentGui.PLUGIN_ID, "Could not create Server", e);
			AnotherTorrentGui.getDefault().getLog().log(status);
			e.printStackTrace();
		}
		return server;
	}
}
