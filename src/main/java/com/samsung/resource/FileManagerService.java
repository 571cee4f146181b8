/*
 * Stores uploaded attachments on disk under the folder given by file.storage-path. Each file is
 * also recorded in the database through MyBatis statements on the defaultSqlSession. The stored
 * file is named by a new generated id plus the original extension, while the row keeps the
 * original name. getAttachFile finds a row only when both its file id and docId match. getResource
 * opens a stored name inside the storage folder. getByteArrayResource chains the two to build a
 * zip archive in memory.
 */
package com.samsung.resource;

import com.samsung.authentication.Account;
import com.samsung.common.IdGenService;
import com.samsung.resource.entity.AttachFile;

import jakarta.servlet.http.HttpServletRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * 첨부파일을 저장 폴더와 DB에 저장하고 조회합니다.
 */
@Service
public class FileManagerService {
    private static final Logger log = LogManager.getLogger(FileManagerService.class);

    private final SqlSession sqlSession;
    private final IdGenService idGenService;
    private final Path storagePath;

    public FileManagerService(@Qualifier("defaultSqlSession") SqlSession sqlSession, IdGenService idGenService,
                              @Value("${file.storage-path}") Path storagePath) {
        this.sqlSession = sqlSession;
        this.idGenService = idGenService;
        this.storagePath = storagePath;
    }

    /**
     * Stores each file under a new file id and records it for the document.
     *
     * @param id    owner of the files; approval documents pass their docId
     * @param docId 문서 ID
     */
    @Transactional
    public List<AttachFile> save(String id, String docId, List<MultipartFile> files) {
        List<AttachFile> attachFileList = new ArrayList<>();
        try {
            // This runs on every call so a new storage path works at once; it does nothing when
            // the folder already exists.
            Files.createDirectories(storagePath);
            for (MultipartFile file : files) {
                AttachFile attachFile = new AttachFile();
                attachFile.setFileId(idGenService.getNextStringId());
                attachFile.setDocId(docId);
                attachFile.setFileName(file.getOriginalFilename());
                String extension = StringUtils.defaultString(StringUtils.substringAfterLast(file.getOriginalFilename(), "."));
                // The stored name is the new id plus the last extension: report.final.pdf gives
                // <id>.pdf, while README or a null name gives just <id>.
                attachFile.setFileExtensionName(attachFile.getFileId() + (extension.isEmpty() ? "" : "." + extension));
                attachFile.setFileMimeTypeName(file.getContentType());
                // The file is written before its row is inserted. A rollback undoes inserted rows
                // only, and files already transferred stay on disk.
                file.transferTo(storagePath.resolve(attachFile.getFileExtensionName()).toAbsolutePath());
                sqlSession.insert("insertAttachFile", attachFile);
                attachFileList.add(attachFile);
            }
        } catch (IOException e) {
            // The wrapping makes the exception unchecked, so the default @Transactional rule rolls
            // back the rows already inserted, since that rule covers runtime exceptions only.
            throw new UncheckedIOException(e);
        }
        log.debug("{} 문서에 {}개의 첨부파일을 저장하였습니다. (owner {})", docId, attachFileList.size(), id);
        return attachFileList;
    }

    /**
     * @return the file's row, or null when the document has no such file
     */
    public AttachFile getAttachFile(String fileId, String docId) {
        // A file id stored under a different docId returns null here.
        return sqlSession.selectOne("selectAttachFile", Map.of("fileId", fileId, "docId", docId));
    }

    public Resource getResource(String storedFileName) {
        // The stored name is resolved inside the storage folder, and a missing file becomes a 404
        // FileManagerException.
        Resource resource = new FileSystemResource(storagePath.resolve(storedFileName));
        if (!resource.exists()) {
            throw new FileManagerException("Cannot find file: " + storedFileName);
        }
        return resource;
    }

    public void saveFileDownloadLog(String fileName, long startTime, HttpServletRequest request) {
        // startTime must come from System.nanoTime(), because the elapsed time is the current
        // nanoTime minus it. A signed-in account is required, since currentAccount returns null
        // otherwise.
        sqlSession.insert("insertFileDownloadLog", Map.of(
                "userId", Account.currentAccount().getUserId(),
                "fileName", fileName,
                "elapsedMillis", TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime),
                "clientIp", request.getRemoteAddr()));
    }

    /**
     * Zips the document's files under their original names.
     */
    public ByteArrayResource getByteArrayResource(String[] fileIds, String docId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the zip, which writes its central directory before out's bytes
        // are taken at the end.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String fileId : fileIds) {
                AttachFile attachFile = getAttachFile(fileId, docId);
                if (attachFile == null) {
                    // One unknown id aborts the whole archive with a 404 instead of skipping that
                    // file.
                    throw new FileManagerException("Cannot find file info: " + fileId);
                }
                // Entries use the original names, so two files with the same name make
                // putNextEntry throw a ZipException for the duplicate entry.
                zip.putNextEntry(new ZipEntry(attachFile.getFileName()));
                try (InputStream in = getResource(attachFile.getFileExtensionName()).getInputStream()) {
                    in.transferTo(zip);
                }
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The whole archive is held in memory, so its size is bounded by the heap.
        return new ByteArrayResource(out.toByteArray());
    }
}
