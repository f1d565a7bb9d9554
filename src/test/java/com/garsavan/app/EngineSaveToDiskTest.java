package com.garsavan.app;

import com.garsavan.app.data.repository.FileDiskRepository;
import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.filemanager.main.FileManagerActivity;
import com.garsavan.app.ui.filemanager.savedisk.SaveToDiskActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import cube.service.message.FileMessage;

import static org.junit.Assert.assertEquals;

/** Behind the licence check, a file received in a chat is saved to a folder of my cloud disk. */
public class EngineSaveToDiskTest extends FilesHost {

    @Test
    public void aReceivedFileIsUploadedToTheChosenFolder() throws Exception {
        licencePassed();
        JsonObject ann = signUp("ann@garsavan.test", "secret1");
        String cube = ann.getAsJsonObject("tenant").get("cube").getAsString();
        String reports = cloud(cube, "/file/mkdir", "name", "Reports").getAsJsonObject("data").get("sn").getAsString();
        MainActivity main = registered(ann);
        waitUntil("the cloud disk's sync", () -> !FileDiskRepository.getInstance().getDao().queryByName("Reports").isEmpty());
        File file = new File(app.getFilesDir(), "contract.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[100]);
        }
        FileDiskRepository.getInstance().add(new FileMessage(file, "bob", cube));

        FileManagerActivity files = fromPlus(main, R.id.tab_btn1, R.id.file_manager_tv, FileManagerActivity.class);
        tap(find(files.findViewById(R.id.tabs), "我收到的"));
        tap(row(files.findViewById(R.id.file_receive_recyclerview), "contract.pdf").findViewById(R.id.ibt_myfiles_more));
        tap(files.findViewById(R.id.save_to_disk_tv));
        SaveToDiskActivity save = next(SaveToDiskActivity.class);
        tap(row(save.findViewById(R.id.move_files_rv), "Reports"));
        waitUntil("the folder open", () -> save.findViewById(R.id.back_layout).isShown());
        tap(save.findViewById(R.id.move_layout));
        waitUntil("the upload's end", save::isFinishing);

        assertEquals(Arrays.asList("contract.pdf"), cloudNames(cube, reports));
        waitUntil("the engine's report in tb_file", () -> FileDiskRepository.getInstance().getDao().queryByName("contract.pdf")
                .stream().anyMatch(row -> reports.equals(row.getParentSn())));
    }
}
