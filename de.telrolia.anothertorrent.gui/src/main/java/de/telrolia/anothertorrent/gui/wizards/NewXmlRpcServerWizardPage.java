/*
 * Collects the URL of an XML-RPC server and turns it, together with the name from the
 * type-selection page, into a Server. Each edit to the field re-runs isPageComplete, which only
 * requires non-blank text. In edit mode, createControl prefills the field from the edited server,
 * and as the final page it returns null from getNextPage.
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

public class NewXmlRpcServerWizardPage extends WizardPage {

	private Text url = null;
	
	protected NewXmlRpcServerWizardPage(String pageName) {
		super(pageName);
		// The title and description come from the Messages bundle rather than literals.
		super.setTitle(Messages.NewServerWizardPage_0);
		super.setDescription(Messages.NewServerWizardPage_1);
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
		
		Label lurl = new Label(main, SWT.NONE);
		lurl.setLayoutData(gd);
		lurl.setText(Messages.NewServerWizardPage_2);
		url = new Text(main,  SWT.SINGLE|SWT.BORDER);
		url.setLayoutData(gdInput);
		url.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				setPageComplete(isPageComplete());				
			}		
		});
		
		// The field is prefilled after the listener is attached, so its modify event updates
		// completeness for the loaded URL.
		if (((NewServerWizard)getWizard()).edit){
			url.setText(((NewServerWizard)getWizard()).server.getUrl());
		}
		
		setControl(main);		
	}
	
	@Override
	public boolean isPageComplete(){
		// Accepts any non-blank trimmed text as the URL; the null check covers calls made before
		// the field exists.
		if (url != null && url.getText().trim().length() > 0){
			return true;
		}
		else {
			return false;
		}		
	}
	
	/**
	 * Builds an XMLRPC server from the trimmed URL and the selection page's name; a failure is
	 * logged under the plugin ID and yields null.
	 */
	public Server getServer(){
		Server server = null;
		try {
			server = new Server(ServerType.XMLRPC, ((NewServerWizard)getWizard()).selectServerTypeWizardPage.getServerName() , url.getText().trim());		
		} catch (Exception e){
			IStatus status = new Status(IStatus.ERROR, AnotherTorrentGui.PLUGIN_ID, "Could not create Server", e);
			AnotherTorrentGui.getDefault().getLog().log(status);
			e.printStackTrace();
		}
		return server;
	}
}
